package net.minecraft;

/** Stand-in for Minecraft's network/packet/s2c/play/TitleS2CPacket. */
public record class_5904(class_2561 text) implements class_2596<class_2602> {
}
