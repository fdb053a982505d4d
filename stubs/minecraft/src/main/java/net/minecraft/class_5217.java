package net.minecraft;

/** Stand-in for Minecraft's world/WorldProperties. */
public interface class_5217 {
    /** getDifficulty */ class_1267 method_207();
}
