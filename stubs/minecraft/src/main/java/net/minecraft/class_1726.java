package net.minecraft;

/** Stand-in for Minecraft's screen/LoomScreenHandler. */
public class class_1726 extends class_1703 {
}
