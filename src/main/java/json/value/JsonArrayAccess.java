/*
 * Declares index-based access to a JSON array: typed reads that fall back to a default, appends
 * that can reject duplicates, and serialization.
 */
package json.value;

import org.json.JSONArray;

public interface JsonArrayAccess {
  String toJsonString();

  JsonObjectAccess getElement(int pos, boolean createEmpty);

  boolean addObject(JsonObjectAccess value, boolean useDuplicates);

  boolean addString(String value, boolean useDuplicates);

  String getString(int pos, String def);

  Integer getInteger(int pos, Integer def);

  Double getDouble(int pos, Double def);

  JSONArray getJsonArray();

  int length();
}
