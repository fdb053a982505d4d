package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3215 implements class_2802 {
}
