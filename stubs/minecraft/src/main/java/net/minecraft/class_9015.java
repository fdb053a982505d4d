package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ScoreHolder. */
public interface class_9015 {
    /** getDisplayName */ class_2561 method_5476();
}
