package net.minecraft;

/** Stand-in for Minecraft's fluid/Fluids: the empty fluid, water and lava, registered under their vanilla ids. */
public class class_3612 {
    /** EMPTY (by declaration order) */ public static final class_3611 field_15906 = of("empty", "air");

    static {
        // Water and lava get no fields here, and there are no flowing fluids.
        of("water", "water_bucket");
        of("lava", "lava_bucket");
    }

    /** Loads this class, registering the fluids (called by Registries). */
    public static void bootstrap() { }

    private static class_3611 of(String id, String bucket) {
        return class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("minecraft", id), new class_3611(class_2960.method_60655("minecraft", bucket)));
    }
}
