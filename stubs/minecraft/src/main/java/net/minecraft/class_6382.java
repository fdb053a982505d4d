package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/narration/NarrationMessageBuilder. */
public class class_6382 {
}
