package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_374 {
}
