package net.minecraft;

/** Stand-in for Minecraft's network/packet/Packet. */
public interface class_2596<T> {
}
