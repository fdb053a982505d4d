package net.minecraft;

/** Stand-in for Minecraft's sound/SoundEvent: a sound id (the stand-in plays nothing). */
public record class_3414(class_2960 id) {
    /** of */ public static class_3414 method_47908(class_2960 id) { return new class_3414(id); }
}
