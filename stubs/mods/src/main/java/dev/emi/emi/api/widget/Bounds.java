package dev.emi.emi.api.widget;

/** Stand-in for EMI's Bounds: a screen rectangle. */
public record Bounds(int x, int y, int width, int height) {
}
