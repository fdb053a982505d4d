package net.minecraft;

/** Stand-in for Minecraft's entity/passive/TameableEntity. */
public abstract class class_1321 extends class_1429 implements class_8046 {
}
