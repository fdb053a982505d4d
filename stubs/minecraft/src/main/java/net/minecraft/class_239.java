package net.minecraft;

/** Stand-in for Minecraft's util/hit/HitResult. */
public abstract class class_239 {
    /** getType */ public class_239.class_240 method_17783() { return null; }
    /** Stand-in for Minecraft's util/hit/HitResult$Type. */
    public static enum class_240 {
        field_1332;
    }
}
