package net.minecraft;

/** Stand-in for Minecraft's world/SaveProperties. */
public interface class_5219 {
    /** getDifficulty */ class_1267 method_207();
}
