package net.minecraft;

/** Stand-in for Minecraft's client/gui/Selectable (narration selection; nothing here). */
public interface class_6379 {
}
