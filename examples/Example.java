/*
 * Walks an order through the wrapper API: typed reads with defaults, then a copy that gains a paid
 * flag and tags, then comparison, diff and printing of the copy.
 */
import json.value.JsonArrayAccess;
import json.value.JsonArrayWrapper;
import json.value.JsonObjectAccess;
import json.value.JsonObjectWrapper;

/**
 * Uses the library as a caller would: parse, read with defaults, put, compare, diff and print.
 */
public final class Example {
  public static void main(final String[] args) {
    final JsonObjectAccess order =
      JsonObjectWrapper.parse("{\"id\":7,\"price\":1.5,\"paid\":false}");
    System.out.println("id: " + order.getInteger("id", -1));
    System.out.println("price: " + order.getDouble("price", 0.0));
    // The key is absent, so the default "none" is printed.
    System.out.println("note: " + order.getString("note", "none"));

    final JsonObjectAccess changed = order.copy();
    changed.putBoolean("paid", true);
    final JsonArrayAccess tags = JsonArrayWrapper.createEmpty();
    tags.addString("fast", false);
    // With duplicates disallowed this second add is refused, so the array keeps one tag.
    tags.addString("fast", false);
    changed.putArray("tags", tags);

    System.out.println("equal: " + order.equals(changed));
    System.out.println("difference: " + order.difference(changed));
    System.out.println(changed.toJsonString());
  }
}
