package json.value;

// a single json value of any type
public interface JsonElement {
  boolean isValid();

  boolean isJsonArray();

  JsonArrayAccess getArray();

  boolean isString();

  boolean isJsonObject();

  JsonObjectAccess getObject();

  JsonType getType();

  String getString();

  boolean isNull();

  /**
   * This is the held value itself, including the nullValue or invalidMarker sentinels.
   */
  Object getRaw();

  String toString();
}
