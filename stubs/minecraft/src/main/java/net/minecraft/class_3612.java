package net.minecraft;

/** Stand-in for Minecraft's fluid/Fluids: the empty fluid, water and lava, registered under their vanilla ids. */
public class class_3612 {
    /** EMPTY (by declaration order) */ public static final class_3611 field_15906 = of("empty", class_1802.field_8162);

    static {
        of("water", class_1802.field_8705);
        of("lava", class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "lava_bucket")));
    }

    /** Loads this class, registering the fluids (called by Registries). */
    static void bootstrap() { }

    private static class_3611 of(String id, class_1792 bucket) {
        return class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("minecraft", id), new class_3611(bucket));
    }
}
