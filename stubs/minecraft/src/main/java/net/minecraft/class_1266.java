package net.minecraft;

/** Stand-in for Minecraft's world/LocalDifficulty. */
public class class_1266 {
}
