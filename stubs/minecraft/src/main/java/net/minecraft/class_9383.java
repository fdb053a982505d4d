package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's registry/ReloadableRegistries. */
public class class_9383 {
    /** Stand-in for Minecraft's ReloadableRegistries$Lookup: loot tables by key (an unknown key gives the empty table). */
    public static class class_9385 {
        /** The loot tables the host registers. */
        public static final Map<class_5321<class_52>, class_52> TABLES = new HashMap<>();

        /** getLootTable */ public class_52 method_58295(class_5321<class_52> key) { return TABLES.getOrDefault(key, class_52.EMPTY); }
    }
}
