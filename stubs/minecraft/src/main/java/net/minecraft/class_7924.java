package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryKeys. */
public class class_7924 {
    /** ITEM */ public static final class_5321<class_2378<class_1792>> field_41197 = key("item");
    /** BIOME */ public static final class_5321<class_2378<class_1959>> field_41236 = key("worldgen/biome");
    /** STRUCTURE */ public static final class_5321<class_2378<class_3195>> field_41246 = key("worldgen/structure");
    /** BLOCK */ public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    /** ENTITY_TYPE */ public static final class_5321<class_2378<class_1299<?>>> field_41266 = key("entity_type");
    /** FLUID */ public static final class_5321<class_2378<class_3611>> field_41270 = key("fluid");
    /** WORLD */ public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
    /** DAMAGE_TYPE (no DamageType stand-in) */ public static final class_5321<class_2378<Object>> field_42534 = key("damage_type");
    /** LOOT_TABLE */ public static final class_5321<class_2378<class_52>> field_50079 = key("loot_table");

    public static <T> class_5321<class_2378<T>> key(String path) { return class_5321.ofRegistry(class_2960.method_60655("minecraft", path)); }
}
