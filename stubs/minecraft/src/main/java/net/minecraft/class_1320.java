package net.minecraft;

/** Stand-in for Minecraft's entity/attribute/EntityAttribute. */
public class class_1320 {
}
