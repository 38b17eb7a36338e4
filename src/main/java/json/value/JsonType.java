/*
 * Classifies a stored value into one JSON kind by its exact runtime class. The null and invalid
 * sentinels of JsonElementWrapper are checked first, by identity.
 */
package json.value;

public enum JsonType {
  Invalid,
  Null,
  String,
  Boolean,
  Int,
  Long,
  Float,
  Double,
  JsonObject,
  JsonArray;

  public static JsonType typeOf(final Object data) {
    if (data == null || data == JsonElementWrapper.nullValue) {
      return Null;
    } else if (data == JsonElementWrapper.invalidMarker) {
      return Invalid;
    }

    final Class<?> clazz = data.getClass();

    if (clazz == String.class) {
      return String;
    }

    if (clazz == Boolean.class || clazz == boolean.class) {
      return Boolean;
    }

    if (clazz == Integer.class || clazz == int.class) {
      return Int;
    }

    if (clazz == Long.class || clazz == long.class) {
      return Long;
    }

    if (clazz == Float.class || clazz == float.class) {
      return Float;
    }

    if (clazz == Double.class || clazz == double.class) {
      return Double;
    }

    if (clazz == JsonObjectWrapper.class
      || clazz == JsonObjectAccess.class) {
      return JsonObject;
    }

    if (clazz == JsonArrayWrapper.class
      || clazz == JsonArrayAccess.class) {
      return JsonArray;
    }

    // Classes are compared exactly, so anything else falls to Invalid, such as a raw JSONObject, a
    // BigDecimal or another implementation of the access interfaces.
    return Invalid;
  }

}
