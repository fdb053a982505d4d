package net.minecraft;

/** Stand-in for Minecraft's client/sound/SoundInstance. */
public interface class_1113 {
}
