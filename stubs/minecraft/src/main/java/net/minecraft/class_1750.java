package net.minecraft;

/** Stand-in for Minecraft's item/ItemPlacementContext. */
public class class_1750 {
}
