package net.minecraft;

/** Stand-in for Minecraft's network/listener/ClientPlayPacketListener. */
public interface class_2602 {
}
