package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextParameter. */
public record class_169<T>(String name) {
}
