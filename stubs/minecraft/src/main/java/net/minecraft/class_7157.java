package net.minecraft;

/** Stand-in for Minecraft's command/CommandRegistryAccess. */
public interface class_7157 {
}
