/*
 * Runs the object wrapper through a six-key sample. It covers parsing with fallbacks, typed reads
 * that widen int to long and double but refuse narrowing or the wrong kind, puts and removes,
 * nested containers, serialisation, deep copy, merge, diff, equality by value and element access.
 * The shared helper at the end checks that each wrapper leaves its own lock free while it waits on
 * another, and the array tests use it as well.
 */
package json.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonObjectWrapperTest {
  /**
   * The value of l is outside the int range, and n is JSON null, which still counts as a present
   * key.
   */
  private static final String TEXT =
    "{\"s\":\"a\",\"i\":1,\"l\":10000000000,\"d\":1.5,\"b\":true,\"n\":null}";

  @Test
  void parsesTextOrFallsBack() {
    // parse falls back to an empty object on bad text. parseOrEmpty gives null unless its flag
    // asks for an empty object, and with the flag set, array text also falls back to an empty
    // object.
    assertEquals(0, JsonObjectWrapper.parse("not json").length());
    assertNull(JsonObjectWrapper.parseOrEmpty("not json", false));
    assertEquals(0, JsonObjectWrapper.parseOrEmpty("[1]", true).length());
    assertEquals(6, JsonObjectWrapper.parseOrEmpty(TEXT, false).length());
    assertEquals(2, JsonObjectWrapper.wrap(new JSONObject("{\"x\":2}"))
      .getInteger("x", 0));
    assertEquals(0, JsonObjectWrapper.createEmpty().length());
  }

  @Test
  void readsTypedValuesWithWidening() {
    final JsonObjectAccess o = JsonObjectWrapper.parse(TEXT);
    assertEquals("a", o.getString("s", null));
    assertEquals(1, o.getInteger("i", 0));
    assertEquals(10000000000L, o.getLong("l", 0L));
    // An int widens on read, both to long and, below, to double.
    assertEquals(1L, o.getLong("i", 0L));
    assertEquals(1.5, o.getDouble("d", 0.0));
    assertEquals(1.0, o.getDouble("i", 0.0));
    assertTrue(o.getBoolean("b", false));
    assertTrue(o.has("n"));
    // The keys are sorted before comparing, so the test does not rely on their order.
    assertEquals(List.of("b", "d", "i", "l", "n", "s"),
      o.keys().stream().sorted().toList());
  }

  @Test
  void readsGiveDefaultOnAbsentNullOrWrongKind() {
    final JsonObjectAccess o = JsonObjectWrapper.parse(TEXT);
    assertEquals("x", o.getString("absent", "x"));
    // A JSON null yields the default even though has reports the key as present.
    assertEquals("x", o.getString("n", "x"));
    assertEquals("x", o.getString("i", "x"));
    assertEquals(9, o.getInteger("s", 9));
    // 10000000000 does not fit an int, so the default comes back, and likewise 1.5 is not read as
    // a long.
    assertEquals(9, o.getInteger("l", 9));
    assertEquals(9L, o.getLong("d", 9L));
    assertEquals(9.0, o.getDouble("s", 9.0));
    assertFalse(o.getBoolean("s", false));
  }

  @Test
  void putsAndRemoves() {
    final JsonObjectAccess o = JsonObjectWrapper.createEmpty();
    assertTrue(o.putString("s", "v"));
    assertTrue(o.putInt("i", 3));
    assertTrue(o.putLong("l", 4L));
    assertTrue(o.putDouble("d", 2.5));
    assertTrue(o.putBoolean("b", true));
    // NaN is refused: the put returns false and no key is written.
    assertFalse(o.putDouble("nan", Double.NaN));
    assertFalse(o.has("nan"));
    assertEquals(4L, o.getLong("l", 0L));
    assertEquals(2.5, o.getDouble("d", 0.0));
    assertTrue(o.remove("s"));
    assertFalse(o.remove("s"));
    // Five puts succeeded and one key was removed, which leaves four.
    assertEquals(4, o.length());
  }

  @Test
  void getsAndPutsNestedValues() {
    final JsonObjectAccess o = JsonObjectWrapper.parse("{\"s\":\"a\"}");
    assertNull(o.getObject("x", false));
    assertNull(o.getArray("s", false));
    // Key s holds a string, not an object, so asking with the flag set yields a new empty object.
    assertEquals(0, o.getObject("s", true).length());
    assertEquals(0, o.getArray("x", true).length());
    final JsonObjectAccess inner = JsonObjectWrapper.createEmpty();
    inner.putInt("k", 1);
    final JsonArrayAccess list = JsonArrayWrapper.createEmpty();
    list.addString("e", true);
    assertTrue(o.putObject("o", inner));
    assertTrue(o.putArray("a", list));
    assertEquals(1, o.getObject("o", false).getInteger("k", 0));
    assertEquals("e", o.getArray("a", false).getString(0, null));
  }

  @Test
  void serialises() {
    final JsonObjectAccess o = JsonObjectWrapper.parse("{\"a\":[1]}");
    assertEquals("{\"a\":[1]}", o.toString());
    // toString is compact, while toJsonString puts a space after each colon.
    assertEquals("{\"a\": [1]}", o.toJsonString());
    final JsonArrayAccess a = JsonArrayWrapper.parse("[{\"k\":1}]", false);
    assertEquals("[{\"k\":1}]", a.toString());
    assertEquals("[{\"k\": 1}]", a.toJsonString());
  }

  @Test
  void copyIsEqualAndIndependent() {
    final JsonObjectAccess o = JsonObjectWrapper.parse("{\"o\":{\"k\":1}}");
    // Adding a long and a double checks that the copy still compares equal when those number kinds
    // are present.
    o.putLong("l", 5L);
    o.putDouble("d", 0.1);
    final JsonObjectAccess copy = o.copy();
    assertEquals(o, copy);
    // Changing the nested object in the copy leaves the original at 1, so the copy is deep.
    copy.getObject("o", false).putInt("k", 2);
    assertEquals(1, o.getObject("o", false).getInteger("k", 0));
  }

  @Test
  void putAllLetsOtherWin() {
    final JsonObjectAccess o = JsonObjectWrapper.parse("{\"a\":1,\"b\":2}");
    // Keys found in both take the argument's value, and the rest are kept or added, nested objects
    // included.
    o.putAll(JsonObjectWrapper.parse("{\"b\":3,\"c\":{\"d\":4.5}}"));
    assertEquals(JsonObjectWrapper.parse("{\"a\":1,\"b\":3,\"c\":{\"d\":4.5}}"), o);
  }

  @Test
  void differenceHoldsWhatOtherChangesOrAdds() {
    final JsonObjectAccess diff = JsonObjectWrapper.parse("{\"a\":1,\"b\":2}")
      .difference(JsonObjectWrapper.parse("{\"a\":1,\"b\":3,\"c\":4}"));
    // a is equal on both sides and left out, while b, which changed, and c, which was added, are
    // kept.
    assertEquals(JsonObjectWrapper.parse("{\"b\":3,\"c\":4}"), diff);
  }

  @Test
  void comparesByValue() {
    final JsonObjectAccess a = JsonObjectWrapper.parse("{\"x\":1,\"y\":{\"z\":[1,2]}}");
    final JsonObjectAccess b = JsonObjectWrapper.parse("{\"y\":{\"z\":[1,2]},\"x\":1}");
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, JsonObjectWrapper.parse("{\"x\":1,\"y\":{\"z\":[2,1]}}"));
    assertNotEquals(a, JsonObjectWrapper.parse("{\"x\":1}"));
    // A plain 1L matches the stored int by value, but an element must also match by type, so
    // ofLong(1L) fails.
    assertTrue(a.matchesValue("x", 1L));
    assertTrue(a.matchesValue("x", JsonElementWrapper.ofInt(1)));
    assertFalse(a.matchesValue("x", JsonElementWrapper.ofLong(1L)));
    assertFalse(a.matchesValue("absent", 1));
  }

  @Test
  void readsAndPutsElements() {
    final JsonObjectAccess o = JsonObjectWrapper.parse("{\"d\":1.5,\"o\":{}}");
    assertNull(o.getElement("absent", false));
    // With the flag set, an absent key yields a null element instead of Java null.
    assertTrue(o.getElement("absent", true).isNull());
    assertEquals(JsonType.Double, o.getElement("d", false).getType());
    assertTrue(o.getElement("o", false).isJsonObject());
    assertTrue(o.putElement("s", JsonElementWrapper.ofString("v")));
    assertEquals("v", o.getString("s", null));
    final JsonElement whole = o.asElement();
    o.putInt("later", 1);
    // asElement wraps the live object, so later puts show through it.
    assertEquals(1, whole.getObject().getInteger("later", 0));
  }

  @Test
  void waitsForTheOtherObjectWithoutHoldingItsOwnLock() throws InterruptedException {
    final JsonObjectAccess a = JsonObjectWrapper.parse("{\"k\":1}");
    final JsonObjectAccess b = JsonObjectWrapper.parse("{\"k\":2}");
    // Each operation reads b while working on a, and a must stay lockable while it waits.
    assertOwnLockFreeWhileWaiting(a, b, () -> a.equals(b));
    assertOwnLockFreeWhileWaiting(a, b, () -> a.difference(b));
    assertOwnLockFreeWhileWaiting(a, b, () -> a.putAll(b));
  }

  /**
   * Runs action on another thread while this thread holds other's lock, and checks that own's lock
   * is free once that thread waits for other, so two threads working in opposite directions cannot
   * deadlock.
   */
  static void assertOwnLockFreeWhileWaiting(final Object own, final Object other,
                                            final Runnable action)
      throws InterruptedException {
    final Thread thread = new Thread(action);
    // This thread holds other's lock first, so the action must block when it reaches other.
    synchronized (other) {
      thread.start();
      // BLOCKED shows that the started thread is waiting to enter a monitor, and this thread holds
      // other's.
      while (thread.getState() != Thread.State.BLOCKED) {
        Thread.onSpinWait();
      }
      // The preemptive timeout fails the test after one second, where a blocked toString would
      // otherwise hang.
      assertTimeoutPreemptively(Duration.ofSeconds(1), () -> own.toString());
    }
    // Leaving the synchronized block releases other, so the action can finish before join returns.
    thread.join();
  }
}
