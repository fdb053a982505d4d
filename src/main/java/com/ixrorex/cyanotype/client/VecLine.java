/*
 * Geometry helpers measure, sample, trim and test polylines stored as arrays of {x, y} pairs, and
 * a stroking path turns a polyline into a feathered ribbon of quads. stroke passes the points
 * through prep, which removes near-duplicate vertices and precomputes per-vertex alpha, joint
 * normals and miter scales into a Prepared. draw then emits, for each segment, a solid core quad
 * plus two fading side strips, and adds round caps at both ends. prep may return null, which draw
 * accepts and ignores, so a Prepared can be built once and drawn several times.
 */
package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_332;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

final class VecLine {
    private VecLine() {}

    /**
     * Plain Euclidean length of (dx, dy); every segment length and normal below is computed
     * through it.
     */
    static double hypot(double dx, double dy) { return Math.sqrt(dx * dx + dy * dy); }

    // Total drawn-line length.
    static double length(double[][] p) {
        double t = 0;
        // A polyline of zero or one point gives 0; for example (0,0),(3,4),(3,10) gives 5 + 6 =
        // 11.
        for (int i = 0; i + 1 < p.length; i++) t += hypot(p[i + 1][0] - p[i][0], p[i + 1][1] - p[i][1]);
        return t;
    }

    // Point dist pixels along a polyline, interpolated within the segment it falls on.
    static double[] at(double[][] p, double dist) {
        // last is the start index of the final segment; with a single point it is -1, the loop is
        // skipped and that point is returned.
        int last = p.length - 2;
        for (int i = 0; i <= last; i++) {
            double len = hypot(p[i + 1][0] - p[i][0], p[i + 1][1] - p[i][1]);
            // The final segment also absorbs any dist past the end, and min(1, ...) stops the
            // result at the last point. For example, with points (0,0),(10,0),(10,10) and dist 15,
            // the first segment subtracts 10 and the result lands halfway up the second segment,
            // at (10,5).
            if (dist <= len || i == last) {
                // A zero-length segment yields its start point instead of dividing by zero.
                double f = len == 0 ? 0 : Math.min(1.0, dist / len);
                return new double[] { p[i][0] + (p[i + 1][0] - p[i][0]) * f, p[i][1] + (p[i + 1][1] - p[i][1]) * f };
            }
            dist -= len;
        }
        return p[p.length - 1];
    }

    // Prefix of a polyline covering fraction frac of its length.
    static double[][] trim(double[][] p, double frac) {
        // A full fraction returns the input array itself. A negative fraction is treated as 0 and
        // yields just the first point.
        if (frac >= 1) return p;
        double remain = Math.max(0, frac) * length(p);
        List<double[]> out = new ArrayList<>();
        out.add(p[0]);
        // Whole segments are copied while the remaining length covers them, and the overshooting
        // segment is cut at the interpolated point. For example, frac 0.75 of a 10 + 10 polyline
        // keeps the first segment and ends 5 units into the second.
        for (int i = 0; i + 1 < p.length && remain > 0; i++) {
            double len = hypot(p[i + 1][0] - p[i][0], p[i + 1][1] - p[i][1]);
            if (len <= remain) { out.add(p[i + 1]); remain -= len; }
            else {
                double f = remain / len;
                out.add(new double[] { p[i][0] + (p[i + 1][0] - p[i][0]) * f, p[i][1] + (p[i + 1][1] - p[i][1]) * f });
                remain = 0;
            }
        }
        return out.toArray(new double[0][]);
    }

    // True if every segment is horizontal or vertical.
    static boolean axisAligned(double[][] p) {
        for (int i = 0; i + 1 < p.length; i++) {
            // A segment counts as aligned when either its x change or its y change is within 0.01,
            // so tiny jitter does not fail the test.
            if (Math.abs(p[i][0] - p[i + 1][0]) > 0.01 && Math.abs(p[i][1] - p[i + 1][1]) > 0.01) return false;
        }
        return true;
    }

    static final class Prepared {
        /**
         * Only the first n entries of p and al are filled; the arrays keep the source length, with
         * null points past n. nx and ny hold the unit joint normals, and ml holds the miter scale
         * applied to them.
         */
        final int n; final double[][] p; final double[] al; final double[] nx, ny, ml;
        Prepared(int n, double[][] p, double[] al, double[] nx, double[] ny, double[] ml) {
            this.n = n; this.p = p; this.al = al; this.nx = nx; this.ny = ny; this.ml = ml;
        }
    }

    static void stroke(class_332 g, double[][] src, double[] alpha, float width, int argb, float feather) {
        draw(g, prep(src, alpha), width, argb, feather);
    }

    // Prepare a polyline for stroking as a ribbon: per-vertex alpha, joint normals and miter scales.
    // Returns null when fewer than two distinct points remain.
    static Prepared prep(double[][] src, double[] alpha) {
        // Drop consecutive duplicate vertices so the join math below never divides by a
        // zero-length segment.
        int n = 0;
        double[][] p = new double[src.length][];
        double[] al = new double[src.length];
        for (int i = 0; i < src.length; i++) {
            // Each point is compared against the last kept vertex, so a run of near-identical
            // points collapses to its first point. The alpha taken is that kept point's source
            // index.
            if (n > 0 && Math.abs(p[n - 1][0] - src[i][0]) < 0.01 && Math.abs(p[n - 1][1] - src[i][1]) < 0.01) continue;
            p[n] = src[i];
            // A null alpha array makes every vertex fully opaque; otherwise the array must be at
            // least as long as src.
            al[n] = alpha == null ? 1.0 : alpha[i];
            n++;
        }
        if (n < 2) return null;
        double[] nx = new double[n], ny = new double[n], ml = new double[n];
        // Each joint normal is the sum of the left-hand unit normals (-dy, dx)/len of the segments
        // on either side of the vertex; endpoints have only one segment.
        for (int i = 0; i < n; i++) {
            double ax = 0, ay = 0;
            if (i > 0) {
                double dx = p[i][0] - p[i - 1][0], dy = p[i][1] - p[i - 1][1];
                double l = hypot(dx, dy);
                ax += -dy / l;
                ay += dx / l;
            }
            if (i < n - 1) {
                double dx = p[i + 1][0] - p[i][0], dy = p[i + 1][1] - p[i][1];
                double l = hypot(dx, dy);
                ax += -dy / l;
                ay += dx / l;
            }
            double l = hypot(ax, ay);
            // Opposite normals cancel on a full reversal, which leaves a zero offset at that
            // joint, so the ribbon pinches to a point there.
            if (l < 1e-6) { nx[i] = 0; ny[i] = 0; ml[i] = 1; }
            else {
                nx[i] = ax / l;
                ny[i] = ay / l;
                // For a turn of θ the summed normal has length 2cos(θ/2), so 2/l widens the offset
                // to keep full width along both segments. A straight run gives l = 2 and scale 1;
                // a right angle gives l ≈ 1.414 and scale ≈ 1.414. The cap at 2 limits spikes on
                // turns sharper than 120°.
                ml[i] = Math.min(2.0, 2.0 / l);
                // An endpoint has a single normal, so l = 1, which would give scale 2; endpoints
                // are therefore reset to plain width.
                if (i == 0 || i == n - 1) ml[i] = 1.0;
            }
        }
        return new Prepared(n, p, al, nx, ny, ml);
    }

    static void draw(class_332 g, Prepared pr, float width, int argb, float feather) {
        if (pr == null) return;
        int n = pr.n; double[][] p = pr.p; double[] al = pr.al, nx = pr.nx, ny = pr.ny, ml = pr.ml;

        // Every quad for the line, its feathers and its caps goes into this one buffer, with m
        // applied to each vertex.
        class_4588 vc = g.method_51450().getBuffer(class_1921.method_51784());
        Matrix4f m = g.method_51448().method_23760().method_23761();
        float hw = width / 2f;
        // The colour's own alpha byte is the maximum that each vertex alpha scales down from; the
        // RGB part is shared by all vertices.
        int base = (argb >>> 24) & 0xFF, rgb = argb & 0xFFFFFF;

        // One quad per segment, its ends offset along the mitred joint normals.
        for (int i = 0; i + 1 < n; i++) {
            int j = i + 1;
            // Each offset is a unit normal times its miter scale, later multiplied by hw for the
            // core edge or by hw + feather for the outer feather edge.
            double ox0 = nx[i] * ml[i], oy0 = ny[i] * ml[i];
            double ox1 = nx[j] * ml[j], oy1 = ny[j] * ml[j];
            // The +0.5 runs the stroke through pixel centres.
            float x0 = (float) p[i][0] + 0.5f, y0 = (float) p[i][1] + 0.5f;
            float x1 = (float) p[j][0] + 0.5f, y1 = (float) p[j][1] + 0.5f;
            int c0 = col(base, al[i], rgb), c1 = col(base, al[j], rgb);
            // z0 and z1 keep the colour but have zero alpha, so each feather strip fades linearly
            // from the core alpha to transparent.
            int z0 = col(0, al[i], rgb), z1 = col(0, al[j], rgb);
            // For example, width 3 with feather 1.5 gives a core spanning ±1.5 and feather strips
            // reaching out to ±3 from the centre line.
            float hf = hw + feather;
            // Solid core.
            quad(vc, m,
                    x0 + (float) ox0 * hw, y0 + (float) oy0 * hw, c0,
                    x0 - (float) ox0 * hw, y0 - (float) oy0 * hw, c0,
                    x1 - (float) ox1 * hw, y1 - (float) oy1 * hw, c1,
                    x1 + (float) ox1 * hw, y1 + (float) oy1 * hw, c1);
            // Feather strips fading the alpha out to either side.
            if (feather > 0) {
                quad(vc, m,
                        x0 + (float) ox0 * hf, y0 + (float) oy0 * hf, z0,
                        x0 + (float) ox0 * hw, y0 + (float) oy0 * hw, c0,
                        x1 + (float) ox1 * hw, y1 + (float) oy1 * hw, c1,
                        x1 + (float) ox1 * hf, y1 + (float) oy1 * hf, z1);
                quad(vc, m,
                        x0 - (float) ox0 * hw, y0 - (float) oy0 * hw, c0,
                        x0 - (float) ox0 * hf, y0 - (float) oy0 * hf, z0,
                        x1 - (float) ox1 * hf, y1 - (float) oy1 * hf, z1,
                        x1 - (float) ox1 * hw, y1 - (float) oy1 * hw, c1);
            }
        }
        // Round both free ends and fade them.
        if (feather > 0) {
            // Caps are drawn only when feather is positive; with feather 0 the ends stay square at
            // the end vertices. Each cap is a full disc, so it also overlaps the stroke body.
            cap(vc, m, (float) p[0][0] + 0.5f, (float) p[0][1] + 0.5f, hw, feather, col(base, al[0], rgb), col(0, al[0], rgb));
            cap(vc, m, (float) p[n - 1][0] + 0.5f, (float) p[n - 1][1] + 0.5f, hw, feather,
                    col(base, al[n - 1], rgb), col(0, al[n - 1], rgb));
        }
    }

    private static int col(int baseAlpha, double mul, int rgb) {
        // Clamps mul to [0,1] and the product to [0,255], then rounds. For example, base 255 with
        // alpha 0.5 gives round(127.5) = 128, which is packed as the top byte over rgb.
        int a = (int) Math.round(Math.max(0, Math.min(255, baseAlpha * Math.max(0, Math.min(1, mul)))));
        return (a << 24) | rgb;
    }

    private static void cap(class_4588 vc, Matrix4f m, float cx, float cy, float hw, float feather,
            int solid, int clear) {
        // Eight 45° sectors; each sector adds a core wedge and a ring piece that fades from solid
        // at hw to clear at hw + feather.
        int S = 8;
        for (int k = 0; k < S; k++) {
            double a0 = k * Math.PI * 2 / S, a1 = (k + 1) * Math.PI * 2 / S;
            float c0x = (float) Math.cos(a0), c0y = (float) Math.sin(a0);
            float c1x = (float) Math.cos(a1), c1y = (float) Math.sin(a1);
            // The wedge is a triangle passed as a quad whose first and last corners are both the
            // centre; its area is non-zero, so quad keeps it.
            quad(vc, m, cx, cy, solid,
                    cx + c0x * hw, cy + c0y * hw, solid,
                    cx + c1x * hw, cy + c1y * hw, solid,
                    cx, cy, solid);
            quad(vc, m, cx + c0x * hw, cy + c0y * hw, solid,
                    cx + c0x * (hw + feather), cy + c0y * (hw + feather), clear,
                    cx + c1x * (hw + feather), cy + c1y * (hw + feather), clear,
                    cx + c1x * hw, cy + c1y * hw, solid);
        }
    }

    private static void quad(class_4588 vc, Matrix4f m,
            float x0, float y0, int c0, float x1, float y1, int c1,
            float x2, float y2, int c2, float x3, float y3, int c3) {
        // Emit the corners in one fixed winding, whichever order they were given in.
        double area = x0 * y1 - x1 * y0 + (x1 * y2 - x2 * y1) + (x2 * y3 - x3 * y2) + (x3 * y0 - x0 * y3);
        // This also drops the core quad when width is 0, while any feather strips are still drawn.
        if (Math.abs(area) < 1e-4) return; // degenerate quad
        // The shoelace sum is twice the signed area. Negative sums are emitted in the given order
        // and positive ones in reverse, so every emitted quad has the same orientation.
        if (area < 0) {
            vc.method_22918(m, x0, y0, 0).method_39415(c0);
            vc.method_22918(m, x1, y1, 0).method_39415(c1);
            vc.method_22918(m, x2, y2, 0).method_39415(c2);
            vc.method_22918(m, x3, y3, 0).method_39415(c3);
        } else {
            vc.method_22918(m, x3, y3, 0).method_39415(c3);
            vc.method_22918(m, x2, y2, 0).method_39415(c2);
            vc.method_22918(m, x1, y1, 0).method_39415(c1);
            vc.method_22918(m, x0, y0, 0).method_39415(c0);
        }
    }
}
