/*
 * Checks the array wrapper: building it by parse, wrap and createEmpty, adds that refuse or allow
 * duplicates, and reads by index that fall back to defaults for wrong kinds or out-of-range
 * positions. It also checks that equality and hashing depend on order and that equals does not
 * hold its own lock while it waits on the other array.
 */
package json.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class JsonArrayWrapperTest {
  @Test
  void createsParsesAndWraps() {
    assertEquals(0, JsonArrayWrapper.createEmpty().length());
    // Object text is not an array, so with the fallback flag off parse yields null. With the flag
    // on, even unparsable text yields an empty array.
    assertNull(JsonArrayWrapper.parse("{}", false));
    assertEquals(0, JsonArrayWrapper.parse("oops", true).length());
    final JSONArray raw = new JSONArray("[1,2]");
    final JsonArrayAccess a = JsonArrayWrapper.wrap(raw);
    // wrap keeps the given JSONArray instead of copying it.
    assertSame(raw, a.getJsonArray());
    assertEquals(2, a.length());
  }

  @Test
  void addsWithOrWithoutDuplicates() {
    final JsonArrayWrapper a = (JsonArrayWrapper) JsonArrayWrapper.createEmpty();
    assertTrue(a.addString("x", false));
    assertFalse(a.addString("x", false));
    // Allowing duplicates adds a second "x", and with the one object added below the length
    // becomes 3.
    assertTrue(a.addString("x", true));
    assertTrue(a.addObject(JsonObjectWrapper.parse("{\"k\":1}"), false));
    // A separately parsed but equal object counts as a duplicate, so matching is by value, not
    // identity.
    assertFalse(a.addObject(JsonObjectWrapper.parse("{\"k\":1}"), false));
    assertEquals(3, a.length());
    assertTrue(a.containsValue(JsonObjectWrapper.parse("{\"k\":1}")));
    // An element wrapper matches the plain string stored in the array.
    assertTrue(a.containsValue(JsonElementWrapper.ofString("x")));
    assertFalse(a.containsValue("y"));
  }

  @Test
  void readsByPositionWithDefaults() {
    final JsonArrayAccess a = JsonArrayWrapper.parse("[\"s\",2,2.5,{\"k\":1}]", false);
    assertEquals("s", a.getString(0, null));
    assertEquals(2, a.getInteger(1, 0));
    assertEquals(2.5, a.getDouble(2, 0.0));
    // The int 2 at index 1 widens to 2.0, but getInteger below refuses the 2.5 and gives its
    // default.
    assertEquals(2.0, a.getDouble(1, 0.0));
    assertEquals(1, a.getElement(3, false).getInteger("k", 0));
    assertEquals("d", a.getString(1, "d"));
    assertEquals(7, a.getInteger(2, 7));
    assertEquals("d", a.getString(9, "d"));
    assertNull(a.getElement(9, false));
    // With the flag set, a position holding a string yields an empty object instead of null.
    assertEquals(0, a.getElement(0, true).length());
  }

  @Test
  void comparesInOrder() {
    final JsonArrayAccess a = JsonArrayWrapper.parse("[1,{\"k\":[2]}]", false);
    assertEquals(a, JsonArrayWrapper.parse("[1, {\"k\": [2]}]", false));
    assertEquals(a.hashCode(), JsonArrayWrapper.parse("[1,{\"k\":[2]}]", false).hashCode());
    // The same members in another order make the arrays unequal.
    assertNotEquals(a, JsonArrayWrapper.parse("[{\"k\":[2]},1]", false));
    assertNotEquals(a, JsonArrayWrapper.parse("[1]", false));
  }

  @Test
  void waitsForTheOtherArrayWithoutHoldingItsOwnLock() throws InterruptedException {
    final JsonArrayAccess a = JsonArrayWrapper.parse("[1]", false);
    final JsonArrayAccess b = JsonArrayWrapper.parse("[2]", false);
    JsonObjectWrapperTest.assertOwnLockFreeWhileWaiting(a, b, () -> a.equals(b));
  }
}
