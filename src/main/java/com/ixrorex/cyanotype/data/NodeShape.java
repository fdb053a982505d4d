package com.ixrorex.cyanotype.data;

/** Screen-space node glyphs; the hit area follows the drawn shape. */
public enum NodeShape {
    SQUARE("square", 24),
    CIRCLE("circle", 26),
    DIAMOND("diamond", 32),
    HEXAGON("hexagon", 30);

    public final String id;
    /** Visual size in screen px. */
    public final int size;

    NodeShape(String id, int size) {
        this.id = id;
        this.size = size;
    }

    /** Point-in-shape test with (dx,dy) measured from the node's center. */
    public boolean contains(double dx, double dy) {
        // Every shape is symmetric in both axes, so testing one quadrant covers all four.
        double ax = Math.abs(dx), ay = Math.abs(dy);
        return switch (this) {
            case SQUARE -> ax <= 12 && ay <= 12;
            // The radius sits slightly above half the 26 px size, giving a little slack at the
            // edge.
            case CIRCLE -> Math.hypot(ax, ay) <= 12.5;
            case DIAMOND -> ax + ay <= 15.5;
            // Flat top and bottom at 13; the side edges slant in by 0.54 px per px of height, e.g.
            // ay = 10 allows ax up to 8.6.
            case HEXAGON -> ay <= 13 && ax <= 14 - 0.54 * ay;
        };
    }

    public static NodeShape byId(String id) {
        for (NodeShape s : values()) if (s.id.equals(id)) return s;
        // Unknown or null ids fall back to SQUARE, so stored shapes never fail to load.
        return SQUARE;
    }

    public NodeShape next() {
        // Wraps from HEXAGON back to SQUARE; the order of the constants sets the cycle.
        return values()[(ordinal() + 1) % values().length];
    }
}
