package net.minecraft;

/** Stand-in for Minecraft's entity/EntityData. */
public class class_1315 {
}
