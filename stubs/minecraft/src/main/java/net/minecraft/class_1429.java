package net.minecraft;

/** Stand-in for Minecraft's entity/passive/AnimalEntity. */
public abstract class class_1429 extends class_1308 {
}
