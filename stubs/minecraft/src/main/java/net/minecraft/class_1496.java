package net.minecraft;

/** Stand-in for Minecraft's entity/passive/AbstractHorseEntity. */
public abstract class class_1496 extends class_1429 {
}
