package net.minecraft;

/** Stand-in for Minecraft's scoreboard/ScoreAccess. */
public interface class_9014 {
    /** setScore */ void method_55410(int score);
}
