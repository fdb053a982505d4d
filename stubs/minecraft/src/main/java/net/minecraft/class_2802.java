package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_2802 {
    /** getWorldChunk */ default class_2818 method_21730(int a0, int a1) { return null; }
}
