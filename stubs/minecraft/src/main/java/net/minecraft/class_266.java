package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ScoreboardObjective. */
public class class_266 {
}
