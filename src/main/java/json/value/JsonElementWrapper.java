/*
 * Holds one JSON value of any supported kind behind a final field, and recomputes its kind from
 * the stored object on each query through JsonType.typeOf. The factories box primitives into the
 * classes typeOf recognizes. The of factory maps null or JSONObject.NULL to a shared null
 * sentinel, and any unrecognized object to a shared invalid marker. Typed getters delegate to
 * JsonUtils opt helpers, while equality and hashing combine the kind with the value.
 */
package json.value;

import org.json.JSONObject;

import util.JsonUtils;

public final class JsonElementWrapper implements JsonElement {
  public static final Object nullValue = JSONObject.NULL;
  /**
   * Unique sentinel that JsonType.typeOf recognizes by identity; it marks a value whose class
   * matches no kind.
   */
  public static final Object invalidMarker = new Object();

  private final Object value;

  private JsonElementWrapper(final Object value) {
    // Rejecting null keeps value non-null, which toString and hashCode rely on. So ofString,
    // ofArray and ofObject throw on null input, while of maps null to the null sentinel instead.
    if (value == null) {
      throw new IllegalArgumentException("Argument cannot be null");
    }
    this.value = value;
  }

  public static JsonElement ofBoolean(final boolean value) {
    return new JsonElementWrapper(value);
  }

  public static JsonElement ofDouble(final double value) {
    return new JsonElementWrapper(value);
  }

  public static JsonElement ofInt(final int value) {
    return new JsonElementWrapper(value);
  }

  public static JsonElement ofArray(final JsonArrayAccess value) {
    return new JsonElementWrapper(value);
  }

  public static JsonElement ofObject(final JsonObjectAccess value) {
    return new JsonElementWrapper(value);
  }

  public static JsonElement ofLong(final long value) {
    return new JsonElementWrapper(value);
  }

  public static JsonElement ofNull() {
    return new JsonElementWrapper(nullValue);
  }

  public static JsonElement of(final Object source) {
    final JsonType type = JsonType.typeOf(source);

    if (source == null || type == JsonType.Null) {
      return new JsonElementWrapper(nullValue);
    }

    if (type == JsonType.Invalid) {
      // The unrecognized source itself is discarded, so of(new StringBuilder()) gives an invalid
      // element whose getRaw returns only the marker.
      return new JsonElementWrapper(invalidMarker);
    }

    return new JsonElementWrapper(source);
  }

  public static JsonElement parse(final String source) {
    // Tries an object first, then an array, then falls back to a string: {"a":1} becomes an object
    // element, [1] an array element, and plain text abc a string element holding abc.
    final JsonObjectAccess object =
      JsonObjectWrapper.parseOrEmpty(source, false);
    if (object != null) {
      return ofObject(object);
    }

    final JsonArrayAccess array = JsonArrayWrapper.parse(source, false);
    if (array != null) {
      return ofArray(array);
    }

    // default to string
    return ofString(source);
  }

  public static JsonElement ofString(final String source) {
    return new JsonElementWrapper(source);
  }

  @Override
  public boolean isValid() {
    return getType() != JsonType.Invalid;
  }

  @Override
  public boolean isJsonArray() {
    return getType() == JsonType.JsonArray;
  }

  @Override
  public JsonArrayAccess getArray() {
    return JsonUtils.optArray(value, true);
  }

  @Override
  public boolean isString() {
    return getType() == JsonType.String;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj != null && JsonElementWrapper.class == obj.getClass()) {
      final JsonElementWrapper that = (JsonElementWrapper) obj;

      final JsonType thisType = this.getType();
      final JsonType thatType = that.getType();

      // Kinds must match first, so an int 1 and a long 1 are never equal; this is consistent with
      // hashCode mixing the kind into its text.
      if (thisType != thatType) {
        return false;
      }

      // two null or two invalid values are always equal
      if (thisType == JsonType.Invalid || thisType == JsonType.Null) {
        return true;
      }

      return JsonUtils.isEqual(this.value, that.value);
    }
    return false;
  }

  @Override
  public boolean isJsonObject() {
    return getType() == JsonType.JsonObject;
  }

  @Override
  public JsonObjectAccess getObject() {
    return JsonUtils.optObject(value, true);
  }

  @Override
  public JsonType getType() {
    return JsonType.typeOf(value);
  }

  @Override
  public String getString() {
    return JsonUtils.optString(value, "");
  }

  @Override
  public int hashCode() {
    final JsonType type = getType();
    // ensure that invalid json values get a deterministic
    // hash value
    final String valueHash = type == JsonType.Invalid
      ? "invalid"
      : value.toString();
    // For example, ofInt(5) hashes the text 5Int, while ofLong(5) hashes 5Long.
    return (valueHash + type).hashCode();
  }

  @Override
  public boolean isNull() {
    return getType() == JsonType.Null;
  }

  @Override
  public Object getRaw() {
    return this.value;
  }

  @Override
  public String toString() {
    return getType() == JsonType.Invalid ? "invalid" : value.toString();
  }
}
