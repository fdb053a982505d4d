package net.minecraft;

/** Stand-in for Minecraft's world/biome/Biome. */
public class class_1959 {
}
