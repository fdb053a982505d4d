package net.minecraft;

/** Stand-in for Minecraft's command/CommandRegistryAccess: item ids are read from the item registry itself. */
public interface class_7157 {
}
