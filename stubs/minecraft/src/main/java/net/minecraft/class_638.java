package net.minecraft;

/** Stand-in for Minecraft's client/world/ClientWorld. */
public class class_638 extends class_1937 {
}
