package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/narration/NarrationMessageBuilder (no narration here). */
public interface class_6382 {
}
