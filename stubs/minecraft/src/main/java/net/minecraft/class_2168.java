package net.minecraft;

/** Stand-in for Minecraft's server/command/ServerCommandSource. */
public class class_2168 implements class_2172 {
    /** withLevel */ public class_2168 method_9206(int a0) { return null; }
    /** getPlayerOrThrow */ public class_3222 method_9207() { return null; }
    /** getServer */ public net.minecraft.server.MinecraftServer method_9211() { return null; }
    /** withSilent */ public class_2168 method_9217() { return null; }
    /** getWorld */ public class_3218 method_9225() { return null; }
    /** sendFeedback */ public void method_9226(java.util.function.Supplier a0, boolean a1) {  }
}
