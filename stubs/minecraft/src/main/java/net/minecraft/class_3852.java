package net.minecraft;

/** Stand-in for Minecraft's village/VillagerProfession. */
public record class_3852(String name) {
}
