package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ScoreboardObjective. */
public record class_266(String name, class_2561 display) {
}
