package net.minecraft;

/** Stand-in for Minecraft's world/chunk/ChunkManager. */
public interface class_2802 {
    /** getWorldChunk */ class_2818 method_21730(int x, int z);
}
