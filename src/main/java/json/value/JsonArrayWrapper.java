/*
 * Wraps an org.json JSONArray so each public instance method that touches it holds the wrapper's
 * monitor. Reads go through getRawValue, which converts the stored value with JsonUtils.fromJson
 * before a JsonUtils opt helper applies the caller's default. Writes go through addValue, which
 * converts with JsonUtils.toJson and appends. Duplicate checks and equality compare position by
 * position with JsonUtils.isEqual.
 */
package json.value;

import org.json.JSONArray;

import util.JsonUtils;

public final class JsonArrayWrapper implements JsonArrayAccess {
  /**
   * getJsonArray hands out this same instance, so changes made through it skip the wrapper's lock.
   */
  private JSONArray array;

  private JsonArrayWrapper(final JSONArray array) {
    this.array = array;
  }

  /**
   * Gives null for an index outside the array, since opt does not throw, so callers' defaults
   * apply there.
   */
  private Object getRawValue(final int pos) {
    final Object rawValue = array.opt(pos);
    if (rawValue == null) {
      return null;
    }
    return JsonUtils.fromJson(rawValue);
  }

  /**
   * When duplicates are not allowed, this scans the whole array first, so each such append takes
   * time linear in its length. A rejected value leaves the array unchanged and yields false.
   */
  private boolean addValue(final Object value, final boolean useDuplicates) {
    if (!useDuplicates && containsValue(value)) {
      return false;
    }
    array.put(JsonUtils.toJson(value));
    return true;
  }

  public static JsonArrayAccess createEmpty() {
    return new JsonArrayWrapper(new JSONArray());
  }

  public static JsonArrayAccess wrap(final JSONArray source) {
    return new JsonArrayWrapper(source);
  }

  /**
   * Any parse failure yields null unless createEmpty is set, in which case an empty array is
   * returned. JsonElementWrapper.parse relies on the null to try the next form.
   */
  public static JsonArrayAccess parse(final String text,
                                      final boolean createEmpty) {
    JsonArrayAccess array = null;
    try {
      array = new JsonArrayWrapper(new JSONArray(text));
    } catch (final Exception e) {
      if (createEmpty) {
        array = new JsonArrayWrapper(new JSONArray());
      }
    }
    return array;
  }

  @Override
  public synchronized String toJsonString() {
    String result;
    try {
      // Pretty-prints with an indent of two spaces. If serialization throws, the literal empty
      // array is returned instead.
      result = array.toString(2);
    } catch (final Exception e) {
      result = "[]";
    }
    return result;
  }

  @Override
  public synchronized JsonObjectAccess getElement(final int pos,
                                                  final boolean createEmpty) {
    return JsonUtils.optObject(getRawValue(pos), createEmpty);
  }

  @Override
  public synchronized boolean addObject(final JsonObjectAccess value,
                                        final boolean useDuplicates) {
    return addValue(value, useDuplicates);
  }

  @Override
  public synchronized boolean addString(final String value,
                                        final boolean useDuplicates) {
    return addValue(value, useDuplicates);
  }

  @Override
  public synchronized String getString(final int pos, final String def) {
    return JsonUtils.optString(getRawValue(pos), def);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj != null && JsonArrayWrapper.class == obj.getClass()) {
      final JsonArrayWrapper that = (JsonArrayWrapper) obj;
      // A shallow copy taken under this lock alone is compared, so no thread holds this lock while
      // it waits for the other's.
      final JsonArrayWrapper self;
      synchronized (this) {
        self = new JsonArrayWrapper(new JSONArray(this.array));
      }

      if (self.length() != that.length()) {
        return false;
      }

      if (self.length() == 0) {
        return true;
      }

      // Each index of the copy is matched against the same index of the other array, so order
      // matters: [1,2] and [2,1] are unequal.
      for (int i = 0; i < self.length(); i++) {
        final Object value = self.getRawValue(i);
        if (value == null) {
          return false;
        }

        if (!that.matchesAt(value, i)) {
          return false;
        }
      }

      return true;
    }
    return false;
  }

  @Override
  public synchronized Integer getInteger(final int pos, final Integer def) {
    return JsonUtils.optInteger(getRawValue(pos), def);
  }

  @Override
  public synchronized Double getDouble(final int pos, final Double def) {
    return JsonUtils.optDouble(getRawValue(pos), def);
  }

  @Override
  public synchronized JSONArray getJsonArray() {
    return this.array;
  }

  @Override
  public synchronized int hashCode() {
    return this.toString().hashCode();
  }

  @Override
  public synchronized int length() {
    return this.array.length();
  }

  public synchronized boolean containsValue(final Object value) {
    for (int i = 0; i < this.length(); i++) {
      Object rawValue = getRawValue(i);

      // When the probe is an element, the stored value is wrapped the same way, so both sides of
      // the comparison are elements.
      if (value instanceof JsonElement) {
        rawValue = JsonElementWrapper.of(rawValue);
      }

      if (JsonUtils.isEqual(value, rawValue)) {
        return true;
      }
    }

    return false;
  }

  public synchronized boolean matchesAt(final Object value, final int pos) {
    Object rawValue = getRawValue(pos);
    if (value instanceof JsonElement) {
      rawValue = JsonElementWrapper.of(rawValue);
    }
    return JsonUtils.isEqual(value, rawValue);
  }

  @Override
  public synchronized String toString() {
    final String s = array.toString();
    return s == null ? "[]" : s;
  }
}
