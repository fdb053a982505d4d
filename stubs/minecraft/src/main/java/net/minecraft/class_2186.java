package net.minecraft;

/** Stand-in for Minecraft's command/argument/EntityArgumentType. */
public class class_2186 {
    /** player */ public static class_2186 method_9305() { return null; }
    /** players */ public static class_2186 method_9308() { return null; }
    /** getPlayers */ public static java.util.Collection method_9312(com.mojang.brigadier.context.CommandContext a0, java.lang.String a1) { return null; }
    /** getPlayer */ public static class_3222 method_9315(com.mojang.brigadier.context.CommandContext a0, java.lang.String a1) { return null; }
}
