package net.minecraft;

/** Stand-in for Minecraft's network/packet/s2c/play/TitleFadeS2CPacket. */
public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596<class_2602> {
}
