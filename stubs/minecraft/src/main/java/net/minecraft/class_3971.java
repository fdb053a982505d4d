package net.minecraft;

/** Stand-in for Minecraft's screen/StonecutterScreenHandler. */
public class class_3971 extends class_1703 {
}
