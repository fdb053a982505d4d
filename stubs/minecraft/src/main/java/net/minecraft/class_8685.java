package net.minecraft;

/** Stand-in for Minecraft's client/util/SkinTextures (no textures). */
public final class class_8685 {
}
