/*
 * Wraps an org.json JSONObject so each instance method that reads or writes it holds the wrapper's
 * monitor. Stored values come back through getRawValue, which converts them with
 * JsonUtils.fromJson before a JsonUtils opt helper applies the caller's default. Every put
 * converts with JsonUtils.toJson inside putValue and reports failure as false instead of throwing.
 * Both equals and difference compare values through matchesValue.
 */
package json.value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import util.JsonUtils;

public final class JsonObjectWrapper implements JsonObjectAccess {
  private final JSONObject object;

  private JsonObjectWrapper(final JSONObject object) {
    this.object = object;
  }

  /**
   * Gives null for a missing key, since opt does not throw, which lets the typed getters fall back
   * to their defaults.
   */
  private Object getRawValue(final String key) {
    final Object rawValue = object.opt(key);

    if (rawValue == null) {
      return null;
    }

    return JsonUtils.fromJson(rawValue);
  }

  private boolean putValue(final String key, final Object rawValue) {
    // JSONObject.put throws on input such as a null key. That failure is turned into false and
    // leaves the object as it was.
    try {
      object.put(key, JsonUtils.toJson(rawValue));
    } catch (final Exception e) {
      return false;
    }

    return true;
  }

  public static JsonObjectAccess createEmpty() {
    return new JsonObjectWrapper(new JSONObject());
  }

  public static JsonObjectAccess wrap(final JSONObject source) {
    return new JsonObjectWrapper(source);
  }

  public static JsonObjectAccess parse(final String source) {
    return parseOrEmpty(source, true);
  }

  /**
   * Returns null on any parse failure unless createEmpty is set. The parse method passes true, so
   * it never returns null, while JsonElementWrapper.parse passes false to detect text that is not
   * an object.
   */
  public static JsonObjectAccess parseOrEmpty(final String source,
                                              final boolean createEmpty) {
    JsonObjectAccess object = null;
    try {
      object = new JsonObjectWrapper(new JSONObject(source));
    } catch (final Exception e) {
      if (createEmpty) {
        object = new JsonObjectWrapper(new JSONObject());
      }
    }
    return object;
  }

  @Override
  public synchronized String toJsonString() {
    String result;
    try {
      result = object.toString(2);
    } catch (final Exception e) {
      result = "{}";
    }
    return result;
  }

  @Override
  public synchronized boolean putString(final String key, final String value) {
    return this.putValue(key, value);
  }

  @Override
  public synchronized boolean remove(final String key) {
    // True only when the key was present, since remove yields the previous value or null.
    return this.object.remove(key) != null;
  }

  @Override
  public synchronized boolean putLong(final String key, final long value) {
    return this.putValue(key, value);
  }

  @Override
  public synchronized boolean putObject(final String key,
                                        final JsonObjectAccess value) {
    return this.putValue(key, value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj != null && JsonObjectWrapper.class == obj.getClass()) {
      final JsonObjectWrapper that = (JsonObjectWrapper) obj;
      // A shallow copy taken under this lock alone is compared, so no thread holds this lock while
      // it waits for the other's.
      final JsonObjectWrapper self;
      synchronized (this) {
        self = new JsonObjectWrapper(new JSONObject(this.object,
          this.object.keySet().toArray(new String[0])));
      }

      if (self.length() != that.length()) {
        return false;
      }

      if (self.length() == 0) {
        return true;
      }

      // Each key of the copy is looked up in the other through matchesValue, so key order plays no
      // part: {a:1,b:2} equals {b:2,a:1}.
      for (final Iterator<String> it = self.object.keys(); it.hasNext();) {
        final String key = it.next();

        final Object value = self.getRawValue(key);
        if (value == null) {
          return false;
        }

        if (!that.matchesValue(key, value)) {
          return false;
        }
      }

      return true;
    }
    return false;
  }

  @Override
  public synchronized JsonArrayAccess getArray(final String key,
                                               final boolean createEmpty) {
    return JsonUtils.optArray(getRawValue(key), createEmpty);
  }

  @Override
  public synchronized boolean putInt(final String key, final int value) {
    return this.putValue(key, value);
  }

  @Override
  public synchronized JsonObjectAccess getObject(final String key,
                                                 final boolean createEmpty) {
    return JsonUtils.optObject(getRawValue(key), createEmpty);
  }

  @Override
  public synchronized int hashCode() {
    return this.toString().hashCode();
  }

  @Override
  public synchronized boolean has(final String key) {
    return object.has(key);
  }

  @Override
  public synchronized String getString(final String key, final String def) {
    return JsonUtils.optString(getRawValue(key), def);
  }

  @Override
  public synchronized Integer getInteger(final String key, final Integer def) {
    return JsonUtils.optInteger(getRawValue(key), def);
  }

  @Override
  public synchronized Long getLong(final String key, final Long def) {
    return JsonUtils.optLong(getRawValue(key), def);
  }

  @Override
  public synchronized int length() {
    return this.object.length();
  }

  @Override
  public synchronized Boolean getBoolean(final String key, final Boolean def) {
    return JsonUtils.optBoolean(getRawValue(key), def);
  }

  @Override
  public synchronized boolean putBoolean(final String key,
                                         final boolean value) {
    return this.putValue(key, value);
  }

  @Override
  public synchronized Double getDouble(final String key, final Double def) {
    return JsonUtils.optDouble(getRawValue(key), def);
  }

  @Override
  public synchronized JsonObjectAccess copy() {
    // Copies by serializing to compact text and parsing it again, so nested objects and arrays are
    // new instances and later changes to either side stay apart. If that text cannot be read,
    // parse falls back to an empty object.
    return parse(this.object.toString());
  }

  @Override
  public synchronized boolean putDouble(final String key, final double value) {
    return this.putValue(key, value);
  }

  @Override
  public void putAll(final JsonObjectAccess other) {
    // The other object is wrapped only to reach its raw values, and the other wrapper's lock is
    // taken only before this one, so no thread holds this lock while it waits for the other's.
    final JsonObjectWrapper that =
      new JsonObjectWrapper(other.getJsonObject());
    synchronized (this) {
      // Keys already present here are overwritten by the other's value and keys whose value comes
      // back null are skipped. A failed put is ignored, so the merge can be partial.
      for (final Iterator<String> it = that.object.keys(); it.hasNext();) {
        final String key = it.next();
        final Object value = that.getRawValue(key);

        if (value == null) {
          continue;
        }

        this.putValue(key, value);
      }
    }
  }

  @Override
  public synchronized boolean putArray(final String key,
                                       final JsonArrayAccess value) {
    return this.putValue(key, value);
  }

  @Override
  public synchronized JsonElement getElement(final String key,
                                             final boolean createEmpty) {
    final Object rawValue = getRawValue(key);

    // A missing key gives null unless createEmpty is set, in which case of(null) yields a null
    // element.
    if (rawValue == null && !createEmpty) {
      return null;
    }

    return JsonElementWrapper.of(rawValue);
  }

  @Override
  public synchronized String toString() {
    final String s = object.toString();
    return s == null ? "{}" : s;
  }

  @Override
  public synchronized JSONObject getJsonObject() {
    // Returns the live backing object, not a copy, so writes made through it skip this wrapper's
    // lock.
    return this.object;
  }

  @Override
  public synchronized boolean putElement(final String key,
                                         final JsonElement value) {
    // Stores the element's raw value, so value must not be null; for a null element that raw value
    // is JSONObject.NULL.
    return this.putValue(key, value.getRaw());
  }

  @Override
  public JsonObjectAccess difference(final JsonObjectAccess that) {
    final JsonObjectWrapper diffObject =
      new JsonObjectWrapper(new JSONObject());
    final JsonObjectWrapper thatObject =
      new JsonObjectWrapper(that.getJsonObject());

    // The other's raw object is taken before this lock, so no thread holds this lock while it
    // waits for the other's.
    synchronized (this) {
      for (final Iterator<String> it = thatObject.object.keys(); it.hasNext();) {
        final String key = it.next();
        final Object thatValue = thatObject.getRawValue(key);

        if (thatValue == null) {
          continue;
        }

        // Keys whose value here matches are dropped, and keys found only in this object are never
        // visited: this {a:1,b:2} against that {a:1,b:3} gives {b:3}.
        if (this.matchesValue(key, thatValue)) {
          continue;
        }

        diffObject.putValue(key, thatValue);
      }
    }

    return diffObject;
  }

  @Override
  public synchronized boolean matchesValue(final String key,
                                           final Object value) {
    Object rawValue = getRawValue(key);
    // When the probe is an element, the stored value is wrapped the same way so both sides
    // compared are elements; a missing key then becomes a null element.
    if (value instanceof JsonElement) {
      rawValue = JsonElementWrapper.of(rawValue);
    }
    return JsonUtils.isEqual(value, rawValue);
  }

  @Override
  public synchronized List<String> keys() {
    final List<String> list = new ArrayList<>();
    // Copies the keys into a new list while locked, so the result does not change when the object
    // does. The order follows the backing object's iteration order.
    final Iterator<String> keys = this.object.keys();
    while (keys.hasNext()) {
      list.add(keys.next());
    }
    return list;
  }

  @Override
  public synchronized JsonElement asElement() {
    // Wraps this wrapper itself, not a copy, so the element sees later changes to this object.
    return JsonElementWrapper.ofObject(this);
  }
}
