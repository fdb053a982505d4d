package net.minecraft;

/** Stand-in for Minecraft's command/argument/ItemStackArgumentType. */
public class class_2287 {
    /** itemStack */ public static class_2287 method_9776(class_7157 a0) { return null; }
    /** getItemStackArgument */ public static class_2290 method_9777(com.mojang.brigadier.context.CommandContext a0, java.lang.String a1) { return null; }
}
