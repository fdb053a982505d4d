package net.minecraft;

/** Stand-in for Minecraft's client/option/GameOptions: language, use key and frame-rate limit. */
public class class_315 {
    private final class_7172<Integer> maxFps = new class_7172<>("options.framerateLimit", 120);
    /** language */ public String field_1883 = "en_us";
    /** useKey (right mouse button) */ public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.MOUSE, 1, "key.categories.gameplay");

    /** getMaxFps */ public class_7172<Integer> method_42524() { return maxFps; }
}
