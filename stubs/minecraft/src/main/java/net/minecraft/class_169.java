package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextParameter. */
public class class_169<T> {
}
