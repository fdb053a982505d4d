package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ServerScoreboard. */
public class class_2995 extends class_269 {
}
