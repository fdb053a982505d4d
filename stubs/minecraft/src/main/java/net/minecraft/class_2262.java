package net.minecraft;

/** Stand-in for Minecraft's command/argument/BlockPosArgumentType. */
public class class_2262 {
    /** getLoadedBlockPos */ public static class_2338 method_9696(com.mojang.brigadier.context.CommandContext a0, java.lang.String a1) { return null; }
    /** blockPos */ public static class_2262 method_9698() { return null; }
}
