package net.minecraft;

/** Stand-in for Minecraft's block/piston/PistonBehavior. */
public enum class_3619 {
    /** BLOCK */ field_15972;
}
