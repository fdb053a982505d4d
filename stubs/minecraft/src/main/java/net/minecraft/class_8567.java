/*
 * The build step ignores its context type and checks nothing, unlike Minecraft, which throws when
 * required parameters are missing.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's loot/context/LootContextParameterSet. */
public record class_8567(class_3218 world, Map<class_169<?>, Object> params) {
    /** Stand-in for Minecraft's loot/context/LootContextParameterSet$Builder. */
    public static class class_8568 {
        private final class_3218 world;
        private final Map<class_169<?>, Object> params = new HashMap<>();

        public class_8568(class_3218 world) { this.world = world; }

        /** add */ public <T> class_8568 method_51874(class_169<T> p, T value) { params.put(p, value); return this; }
        /** build */ public class_8567 method_51875(class_176 type) { return new class_8567(world, params); }
    }
}
