package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_9460 {
    /** equipStack */ default void method_5673(class_1304 a0, class_1799 a1) {  }
    /** getEquippedStack */ default class_1799 method_6118(class_1304 a0) { return null; }
}
