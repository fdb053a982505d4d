package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_9322 {
    /** get */ default java.lang.Object method_57824(class_9331 a0) { return null; }
    /** getOrDefault */ default java.lang.Object method_57825(class_9331 a0, java.lang.Object a1) { return null; }
    /** contains */ default boolean method_57826(class_9331 a0) { return false; }
}
