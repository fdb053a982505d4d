package net.minecraft;

/** Stand-in for Minecraft's client/gui/Selectable. */
public interface class_6379 {
}
