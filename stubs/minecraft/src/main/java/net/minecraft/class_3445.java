package net.minecraft;

/** Stand-in for Minecraft's stat/Stat: a stat type with a value. */
public record class_3445<T>(class_3448<T> type, T value) {
}
