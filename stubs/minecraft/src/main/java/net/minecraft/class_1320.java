package net.minecraft;

/** Stand-in for Minecraft's entity/attribute/EntityAttribute. */
public class class_1320 {
    /** The value an entity that has the attribute starts with. */
    public final double defaultValue;

    public class_1320(double defaultValue) { this.defaultValue = defaultValue; }
}
