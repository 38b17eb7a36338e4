/*
 * Checks the element wrapper: how each value kind is classified and the order in which parse tries
 * object, array and then plain text. It also checks that reading an element as the wrong kind
 * gives empty results, and that equality needs the same type as well as the same value.
 */
package json.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonElementWrapperTest {
  @Test
  void classifiesEachKind() {
    assertEquals(JsonType.Int, JsonElementWrapper.ofInt(1).getType());
    assertEquals(JsonType.Long, JsonElementWrapper.ofLong(1L).getType());
    assertEquals(JsonType.Double, JsonElementWrapper.ofDouble(1.0).getType());
    assertEquals(JsonType.Boolean, JsonElementWrapper.ofBoolean(true).getType());
    assertTrue(JsonElementWrapper.ofString("s").isString());
    assertTrue(JsonElementWrapper.ofNull().isNull());
    // A Java null is classed as null, the same as ofNull.
    assertTrue(JsonElementWrapper.of(null).isNull());
    assertTrue(JsonElementWrapper.ofObject(JsonObjectWrapper.createEmpty()).isJsonObject());
    assertTrue(JsonElementWrapper.ofArray(JsonArrayWrapper.createEmpty()).isJsonArray());
    // typeOf tells Float apart from Double and maps JSONObject.NULL to Null.
    assertEquals(JsonType.Float, JsonType.typeOf(1.0f));
    assertEquals(JsonType.Null, JsonType.typeOf(JSONObject.NULL));
    // A raw JSONObject that is not wrapped is not accepted as a value, so the element is invalid
    // and prints as "invalid".
    final JsonElement invalid = JsonElementWrapper.of(new JSONObject());
    assertFalse(invalid.isValid());
    assertEquals("invalid", invalid.toString());
  }

  @Test
  void parsesObjectThenArrayThenString() {
    final JsonElement object = JsonElementWrapper.parse("{\"k\":1}");
    assertEquals(1, object.getObject().getInteger("k", 0));
    final JsonElement array = JsonElementWrapper.parse("[1]");
    assertEquals(1, array.getArray().getInteger(0, 0));
    // Text that parses as neither an object nor an array is kept as a plain string.
    final JsonElement text = JsonElementWrapper.parse("abc");
    assertEquals("abc", text.getString());
    assertEquals("abc", text.toString());
  }

  @Test
  void readsOtherKindsAsEmpty() {
    final JsonElement number = JsonElementWrapper.ofInt(5);
    // Reading an int as a string gives an empty string, and reading it as an object or array gives
    // an empty container, not null.
    assertEquals("", number.getString());
    assertEquals(0, number.getObject().length());
    assertEquals(0, number.getArray().length());
    assertEquals("5", number.toString());
  }

  @Test
  void equalityNeedsTheSameType() {
    assertEquals(JsonElementWrapper.ofInt(1), JsonElementWrapper.of(1));
    assertEquals(JsonElementWrapper.ofInt(1).hashCode(), JsonElementWrapper.of(1).hashCode());
    // The same numeric value is not enough, because the Int and Long kinds differ.
    assertNotEquals(JsonElementWrapper.ofInt(1), JsonElementWrapper.ofLong(1L));
    assertEquals(JsonElementWrapper.ofNull(), JsonElementWrapper.of(JSONObject.NULL));
    // Any two invalid elements are equal, whatever values they wrap.
    assertEquals(JsonElementWrapper.of(new Object()), JsonElementWrapper.of(new JSONObject()));
    // A parsed element equals one built from a wrapped object with the same content.
    assertEquals(JsonElementWrapper.parse("{\"a\":[1]}"),
      JsonElementWrapper.ofObject(JsonObjectWrapper.parse("{\"a\":[1]}")));
  }
}
