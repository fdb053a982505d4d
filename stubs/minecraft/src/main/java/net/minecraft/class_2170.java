package net.minecraft;

/** Stand-in for Minecraft's server/command/CommandManager. */
public class class_2170 {
    /** executeWithPrefix */ public void method_44252(class_2168 a0, java.lang.String a1) {  }
    /** argument */ public static com.mojang.brigadier.builder.RequiredArgumentBuilder method_9244(java.lang.String a0, com.mojang.brigadier.arguments.ArgumentType a1) { return null; }
    /** literal */ public static com.mojang.brigadier.builder.LiteralArgumentBuilder method_9247(java.lang.String a0) { return null; }
}
