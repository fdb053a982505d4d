package net.minecraft;

/** Stand-in for Minecraft's client/util/InputUtil. */
public class class_3675 {
    /** Stand-in for Minecraft's client/util/InputUtil$Type. */
    public static enum class_307 {
        field_1668;
    }
}
