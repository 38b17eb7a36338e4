/*
 * Bridges org.json storage and the json.value wrappers. fromJson wraps containers and turns big
 * numbers into doubles on the way out, and toJson unwraps wrappers on the way in. The opt helpers
 * then read a converted value by its runtime class and fall back to a default when the class does
 * not fit. isEqual compares numbers by value, so an Integer and a Long holding the same number
 * match.
 */
package util;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import json.value.JsonArrayAccess;
import json.value.JsonArrayWrapper;
import json.value.JsonObjectAccess;
import json.value.JsonObjectWrapper;

/**
 * Converts values between the form org.json stores and the form the json.value wrappers work with,
 * and reads them with defaults.
 */
public final class JsonUtils {
  private JsonUtils() {
  }

  /**
   * A JSONObject becomes a JsonObjectWrapper and a JSONArray a JsonArrayWrapper, both backed by the
   * stored value. A BigDecimal or BigInteger, as org.json parses decimals and huge integers, becomes
   * a Double. Anything else, JSONObject.NULL included, is returned as it is.
   */
  public static Object fromJson(final Object value) {
    if (value instanceof JSONObject) {
      return JsonObjectWrapper.wrap((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      return JsonArrayWrapper.wrap((JSONArray) value);
    }
    if (value instanceof BigDecimal || value instanceof BigInteger) {
      // A BigInteger or BigDecimal beyond the double range becomes Infinity, and digits past
      // double precision are dropped.
      return ((Number) value).doubleValue();
    }
    return value;
  }

  /**
   * A JsonObjectAccess becomes its JSONObject and a JsonArrayAccess its JSONArray, so that org.json
   * stores them. Anything else is returned as it is.
   */
  public static Object toJson(final Object value) {
    if (value instanceof JsonObjectAccess) {
      return ((JsonObjectAccess) value).getJsonObject();
    }
    if (value instanceof JsonArrayAccess) {
      return ((JsonArrayAccess) value).getJsonArray();
    }
    return value;
  }

  /**
   * The value when it is a JsonObjectAccess; otherwise a new empty object when createEmpty is set,
   * else null.
   */
  public static JsonObjectAccess optObject(final Object value,
                                           final boolean createEmpty) {
    if (value instanceof JsonObjectAccess) {
      return (JsonObjectAccess) value;
    }
    // This method stores the new object nowhere, so a caller must put it back for changes to be
    // kept.
    return createEmpty ? JsonObjectWrapper.createEmpty() : null;
  }

  /**
   * The value when it is a JsonArrayAccess; otherwise a new empty array when createEmpty is set,
   * else null.
   */
  public static JsonArrayAccess optArray(final Object value,
                                         final boolean createEmpty) {
    if (value instanceof JsonArrayAccess) {
      return (JsonArrayAccess) value;
    }
    // As with objects, the new array is stored nowhere by this method.
    return createEmpty ? JsonArrayWrapper.createEmpty() : null;
  }

  /**
   * The value when it is a String, else def.
   */
  public static String optString(final Object value, final String def) {
    return value instanceof String ? (String) value : def;
  }

  /**
   * The value when it is an Integer, or a Long that fits in an int; else def.
   */
  public static Integer optInteger(final Object value, final Integer def) {
    if (value instanceof Integer) {
      return (Integer) value;
    }
    // A Long narrows only when it fits exactly. For example, 10000000000 is above
    // Integer.MAX_VALUE (2147483647), so def is returned. A Double such as 2.5 is never truncated
    // and also falls through to def.
    if (value instanceof Long) {
      final long number = (Long) value;
      if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
        return (int) number;
      }
    }
    return def;
  }

  /**
   * The value when it is a Long or an Integer, else def.
   */
  public static Long optLong(final Object value, final Long def) {
    // Doubles, even whole ones such as 2.0, give def rather than being truncated.
    if (value instanceof Long || value instanceof Integer) {
      return ((Number) value).longValue();
    }
    return def;
  }

  /**
   * The value of any number, else def.
   */
  public static Double optDouble(final Object value, final Double def) {
    // Every Number is accepted, so an Integer 2 reads as 2.0, and a Long beyond 2^53 may be
    // rounded.
    return value instanceof Number ? ((Number) value).doubleValue() : def;
  }

  /**
   * The value when it is a Boolean, else def.
   */
  public static Boolean optBoolean(final Object value, final Boolean def) {
    return value instanceof Boolean ? (Boolean) value : def;
  }

  /**
   * Two nulls are equal. Two numbers are equal when their values are, whatever their classes: two
   * whole numbers as longs, others as doubles. Anything else compares by equals.
   */
  public static boolean isEqual(final Object a, final Object b) {
    // Only two nulls are equal. JSONObject.NULL is a real object, so isEqual(JSONObject.NULL,
    // null) is false.
    if (a == null || b == null) {
      return a == b;
    }
    if (a instanceof Number && b instanceof Number) {
      // Whole numbers compare as longs, so Integer 1 and Long 1 are equal, and longs above 2^53
      // that would round to the same double stay distinct.
      if (isWhole(a) && isWhole(b)) {
        return ((Number) a).longValue() == ((Number) b).longValue();
      }
      // Mixed pairs such as Integer 2 and Double 2.0 compare as 2.0 and 2.0 and are equal.
      // Double.compare treats NaN as equal to itself and 0.0 as unlike -0.0.
      return Double.compare(((Number) a).doubleValue(),
        ((Number) b).doubleValue()) == 0;
    }
    // Non-numbers, or a number paired with a non-number, go to equals, so the String "1" and the
    // Integer 1 are unequal.
    return a.equals(b);
  }

  /**
   * Short and Byte are not counted as whole here, so they compare through doubles.
   */
  private static boolean isWhole(final Object value) {
    return value instanceof Integer || value instanceof Long;
  }
}
