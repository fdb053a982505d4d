package net.minecraft;

/** Stand-in for Minecraft's world/Difficulty: peaceful, easy, normal, hard. */
public enum class_1267 {
    PEACEFUL, EASY, field_5802, HARD;

    /** getId */ public int method_5461() { return ordinal(); }
}
