package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextType. */
public class class_176 {
}
