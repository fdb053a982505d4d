package net.minecraft;

/** Stand-in for Minecraft's block/BlockWithEntity. */
public abstract class class_2237 extends class_2248 implements class_2343 {
}
