package net.minecraft;

/** Stand-in for Minecraft's command/PermissionLevelSource. */
public interface class_8839 {
    /** hasPermissionLevel */ boolean method_9259(int level);
}
