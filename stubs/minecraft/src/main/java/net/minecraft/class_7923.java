package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's registry/Registries: the static registries, empty until registered into (vanilla items come from Items). */
public class class_7923 {
    /** Every registry below by its key, in this order, for DynamicRegistryManager lookups and the loaders' registration. */
    public static final Map<class_5321<?>, class_2378<?>> ALL = new LinkedHashMap<>();
    /** SOUND_EVENT */ public static final class_2378<class_3414> field_41172 = of(class_7924.key("sound_event"), null);
    /** FLUID */ public static final class_7922<class_3611> field_41173 = of(class_7924.field_41270, "empty");
    /** STATUS_EFFECT */ public static final class_2378<class_1291> field_41174 = of(class_7924.key("mob_effect"), null);
    /** BLOCK */ public static final class_7922<class_2248> field_41175 = of(class_7924.field_41254, "air");
    /** ENTITY_TYPE */ public static final class_7922<class_1299<?>> field_41177 = of(class_7924.field_41266, "pig");
    /** ITEM */ public static final class_7922<class_1792> field_41178 = of(class_7924.field_41197, "air");
    /** BLOCK_ENTITY_TYPE */ public static final class_2378<class_2591<?>> field_41181 = of(class_7924.key("block_entity_type"), null);
    /** SCREEN_HANDLER */ public static final class_2378<class_3917<?>> field_41187 = of(class_7924.key("menu"), null);
    /** RECIPE_TYPE */ public static final class_2378<class_3956<?>> field_41188 = of(class_7924.key("recipe_type"), null);
    /** ATTRIBUTE */ public static final class_2378<class_1320> field_41190 = of(class_7924.key("attribute"), null);
    /** STAT_TYPE */ public static final class_2378<class_3448<?>> field_41193 = of(class_7924.key("stat_type"), null);
    /** VILLAGER_PROFESSION */ public static final class_7922<class_3852> field_41195 = of(class_7924.key("villager_profession"), "none");
    /** ITEM_GROUP */ public static final class_2378<class_1761> field_44687 = of(class_7924.key("creative_mode_tab"), null);

    // Loading the registries registers the vanilla items and fluids (a no-op when those are what started loading them).
    static { class_1802.bootstrap(); class_3612.bootstrap(); }

    // Vanilla status effects, attributes (with their default values) and entity types the host and tests use.
    static {
        // Only these effects, attributes and entity types are registered here; Minecraft registers
        // every vanilla one.
        for (String e : new String[] {"speed", "haste", "strength", "regeneration", "night_vision"})
            class_2378.method_10230(field_41174, class_2960.method_60655("minecraft", e), new class_1291("effect.minecraft." + e));
        for (String a : new String[] {"generic.max_health/20", "generic.movement_speed/0.1", "generic.attack_damage/1", "generic.armor/0", "generic.luck/0"})
            class_2378.method_10230(field_41190, class_2960.method_60655("minecraft", a.split("/")[0]), new class_1320(Double.parseDouble(a.split("/")[1])));
        class_2378.method_10230(field_41177, class_2960.method_60655("minecraft", "villager"), class_1646.TYPE);
        class_2378.method_10230(field_41177, class_2960.method_60655("minecraft", "item_frame"), class_1533.TYPE);
        class_2378.method_10230(field_41177, class_2960.method_60655("minecraft", "wolf"), class_1321.WOLF);
    }

    private static <T> class_2378.Simple<T> of(class_5321<class_2378<T>> key, String defaultPath) {
        class_2378.Simple<T> r = new class_2378.Simple<>(key, defaultPath == null ? null : class_2960.method_60655("minecraft", defaultPath));
        ALL.put(key, r);
        return r;
    }
}
