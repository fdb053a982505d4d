package net.minecraft;

/** Stand-in for Minecraft's world/chunk/WorldChunk. */
public class class_2818 {
    /** getBlockEntities */ public java.util.Map method_12214() { return null; }
}
