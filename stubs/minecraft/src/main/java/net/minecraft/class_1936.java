package net.minecraft;

/** Stand-in for Minecraft's world/WorldAccess. */
public interface class_1936 extends class_4538 {
    /** playSound */ default void method_8396(class_1657 a0, class_2338 a1, class_3414 a2, class_3419 a3, float a4, float a5) {  }
    /** getLocalDifficulty */ default class_1266 method_8404(class_2338 a0) { return null; }
    /** getDifficulty */ default class_1267 method_8407() { return null; }
    /** getServer */ default net.minecraft.server.MinecraftServer method_8503() { return null; }
}
