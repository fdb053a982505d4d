package net.minecraft;

/** Stand-in for Minecraft's registry/tag/TagKey: a tag id within one registry. */
public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 comp_327) {
    /** of */ public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) { return new class_6862<>(registry, id); }
    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + comp_327 + "]"; }
}
