package net.minecraft;

/** Stand-in for Minecraft's world/biome/Biome: every position of the stand-in world lies in one biome. */
public class class_1959 {
}
