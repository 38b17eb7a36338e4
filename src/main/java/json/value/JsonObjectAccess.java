/*
 * Declares keyed access to a JSON object: typed reads with caller defaults, puts that report
 * success, key listing, copying, merging, and a difference against another object.
 */
package json.value;

import java.util.List;

import org.json.JSONObject;

public interface JsonObjectAccess {
  String toJsonString();

  boolean putString(String key, String value);

  boolean remove(String key);

  boolean putLong(String key, long value);

  boolean putObject(String key, JsonObjectAccess value);

  JsonArrayAccess getArray(String key, boolean createEmpty);

  boolean putInt(String key, int value);

  JsonObjectAccess getObject(String key, boolean createEmpty);

  boolean has(String key);

  String getString(String key, String def);

  Integer getInteger(String key, Integer def);

  Long getLong(String key, Long def);

  int length();

  Boolean getBoolean(String key, Boolean def);

  boolean putBoolean(String key, boolean value);

  Double getDouble(String key, Double def);

  JsonObjectAccess copy();

  boolean putDouble(String key, double value);

  void putAll(JsonObjectAccess source);

  boolean putArray(String key, JsonArrayAccess value);

  /**
   * In JsonObjectWrapper, a missing key gives null unless createEmpty is set, and then it gives a
   * null element.
   */
  JsonElement getElement(String key, boolean createEmpty);

  String toString();

  JSONObject getJsonObject();

  boolean putElement(String key, JsonElement value);

  // return a json object containing the entries of *that*
  // which this json object does *not* hold with a matching value,
  // according to the JsonUtils.isEqual function
  JsonObjectAccess difference(JsonObjectAccess that);

  /**
   * In JsonObjectWrapper, this compares the stored value with JsonUtils.isEqual, the same test
   * that difference uses.
   */
  boolean matchesValue(String key, Object value);

  List<String> keys();

  JsonElement asElement();
}
