package com.ixrorex.cyanotype.data;

/**
 * Connector line styles and the waypoints each one produces between two anchors.
 */
public final class LineStyle {
    public static final int ELBOW = 0, STRAIGHT = 1, SNAKE = 2, CURVE = 3, CHAMFER = 4, ELBOW_H = 5, STEPS = 6;
    public static final int COUNT = 7;

    private LineStyle() {}

    /** Config / pack ids for each style (index = style int). */
    public static final String[] IDS = {"elbow", "straight", "snake", "curve", "chamfer", "elbow_h", "steps"};
    /**
     * Out-of-range styles are clamped to the nearest valid id instead of throwing.
     */
    public static String id(int style) { return IDS[Math.max(0, Math.min(STEPS, style))]; }

    /**
     * Path as doubles. For {@link #CURVE}: a cubic bezier between the anchors with vertical tangents,
     * sampled at sub-pixel precision. Other styles reuse the integer waypoints of {@link #path}.
     */
    public static double[][] pathD(int style, int ax, int ay, int bx, int by, double unit) {
        if (style == CURVE) {
            double len = Math.hypot(bx - ax, by - ay);
            // Sample count grows with length, one per 2.5 units, within 8 to 120; a 100-unit span
            // gives 40 steps.
            int steps = (int) Math.max(8, Math.min(120, len / 2.5));
            // The control distance is at least 10 even for a level pair, and a zero height
            // difference is treated as downward so the curve still leaves and enters vertically.
            double k = Math.max(10, Math.abs(by - ay) * 0.55), sy = Math.signum(by - ay) == 0f ? 1 : Math.signum(by - ay);
            double c1x = ax, c1y = ay + sy * k, c2x = bx, c2y = by - sy * k;   // vertical tangents
            double[][] p = new double[steps + 1][];
            for (int i = 0; i <= steps; i++) {
                double t = i / (double) steps, m = 1 - t;
                p[i] = new double[] {
                    m*m*m*ax + 3*m*m*t*c1x + 3*m*t*t*c2x + t*t*t*bx,
                    m*m*m*ay + 3*m*m*t*c1y + 3*m*t*t*c2y + t*t*t*by };
            }
            return p;
        }
        int[][] q = path(style, ax, ay, bx, by, unit);
        double[][] p = new double[q.length][];
        for (int i = 0; i < q.length; i++) p[i] = new double[]{q[i][0], q[i][1]};
        return p;
    }

    /** Integer waypoints from parent anchor (ax,ay) to child anchor (bx,by).
     *
     *  {@link #ELBOW} (the default): go vertically to mid-height, run across, then go vertically to
     *  the child. */
    public static int[][] path(int style, int ax, int ay, int bx, int by, double unit) {
        int my = (ay + by) / 2;
        int mx = (ax + bx) / 2;
        if (style == STRAIGHT) return new int[][] {{ax, ay}, {bx, by}};                     // direct
        if (style == SNAKE) {
            int dir = (bx >= ax) ? 1 : -1;
            // The side detour is half the horizontal gap plus 14 units; with a gap of 40 and unit
            // 1 it sits 34 pixels out.
            int w = (int) Math.round(Math.abs(bx - ax) / 2.0 + 14 * unit);
            int y1 = ay + (by - ay) / 3, y2 = ay + (by - ay) * 2 / 3;
            return new int[][] {{ax, ay}, {ax, y1}, {ax + dir * w, y1}, {ax + dir * w, y2}, {bx, y2}, {bx, by}};
        }
        if (style == CURVE) {   // integer smoothstep version; pathD() gives the bezier
            double len = Math.hypot(bx - ax, by - ay);
            int steps = (int) Math.max(6, Math.min(48, len / 4));
            int[][] p = new int[steps + 1][];
            for (int i = 0; i <= steps; i++) {
                double t = i / (double) steps;
                // Smoothstep eases x in and out while y moves linearly, giving an S shape with
                // flat ends.
                double s = t * t * (3 - 2 * t);
                p[i] = new int[] {(int) Math.round(ax + (bx - ax) * s), (int) Math.round(ay + (by - ay) * t)};
            }
            return p;
        }
        if (style == CHAMFER) {   // elbow with cut corners; falls back to a plain elbow when too tight
            int dx = bx - ax, dy = by - ay;
            // The cut is 8 units plus 2, but never more than half of either gap, so corners cannot
            // overlap.
            int c = (int) Math.min(Math.round(8 * unit) + 2, Math.min(Math.abs(dx) / 2, Math.abs(dy) / 2));
            // Below a 2-pixel cut the chamfer has no visible effect, so the plain elbow is used.
            if (c < 2) return new int[][] {{ax, ay}, {ax, my}, {bx, my}, {bx, by}};
            int sx = Integer.signum(dx), sy = Integer.signum(dy);
            return new int[][] {{ax, ay}, {ax, my - sy * c}, {ax + sx * c, my}, {bx - sx * c, my},
                {bx, my + sy * c}, {bx, by}};
        }
        if (style == ELBOW_H) {   // horizontal → vertical at mid-x → horizontal
            return new int[][] {{ax, ay}, {mx, ay}, {mx, by}, {bx, by}};
        }
        if (style == STEPS) {   // staircase
            int n = 3;   // three steps
            int[][] p = new int[n * 2 + 1][];
            p[0] = new int[] {ax, ay};
            int k = 1;
            for (int i = 1; i <= n; i++) {
                // Integer division spreads the three steps evenly; from y 0 to 10 they land at 3,
                // 6 and 10.
                int yy = ay + (by - ay) * i / n, xx = ax + (bx - ax) * i / n;
                int prevX = (k > 1) ? p[k - 1][0] : ax;
                p[k++] = new int[] {prevX, yy};   // vertical rise at the previous x
                p[k++] = new int[] {xx, yy};      // horizontal run to the next column
            }
            return p;
        }
        // ELBOW (default): vertical → horizontal → vertical.
        return new int[][] {{ax, ay}, {ax, my}, {bx, my}, {bx, by}};
    }

}
