package net.minecraft;

import java.util.Arrays;
import java.util.List;

/** Stand-in for Minecraft's recipe/Ingredient: matches stacks of any of its items (empty matches empty). */
public final class class_1856 implements java.util.function.Predicate<class_1799> {
    private final List<class_1792> items;

    private class_1856(List<class_1792> items) { this.items = items; }

    /** ofItems */ public static class_1856 ofItems(class_1935... items) { return new class_1856(Arrays.stream(items).map(class_1935::method_8389).toList()); }
    /** The items that match. */ public List<class_1792> getItems() { return items; }
    /** test */ @Override public boolean test(class_1799 stack) { return items.isEmpty() ? stack == null || stack.method_7960() : stack != null && items.contains(stack.method_7909()); }
}
