package net.minecraft;

/** Stand-in for Minecraft's world/Difficulty. */
public enum class_1267 {
    field_5802;
    /** getId */ public int method_5461() { return 0; }
}
