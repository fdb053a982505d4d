package net.minecraft;

/** Stand-in for Minecraft's scoreboard/number/NumberFormat. */
public class class_9022 {
}
