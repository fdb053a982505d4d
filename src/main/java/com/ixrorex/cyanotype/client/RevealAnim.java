package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.RevealTiming;

import java.util.function.Predicate;

/**
 * The reveal timeline: by depth, each node's prerequisite lines draw in, then the node pops
 * in, while the camera fits the nodes surfaced so far.
 *
 * <p>Both directions are the same motion: appearing plays forward, disappearing plays the
 * same timeline backward.</p>
 *
 * <p>All times are milliseconds ({@code ticks * 50}), driven by wall-clock time. The instance
 * is immutable.</p>
 */
final class RevealAnim {
    final ResearchTree tree;
    final boolean appearing;
    final RevealTiming tm;
    final Predicate<ResearchNode> visible;
    final long start;
    final double stepMs, lineMs, popMs, lastMs, totalMs;

    RevealAnim(ResearchTree tree, boolean appearing, long now, Predicate<ResearchNode> visible) {
        this.visible = visible;
        this.tree = tree;
        this.appearing = appearing;
        tm = new RevealTiming(tree, visible);
        start = now;
        // Ticks become milliseconds at 50 ms each.
        stepMs = tm.step * 50.0; lineMs = tm.line * 50.0; popMs = tm.pop * 50.0;
        lastMs = tm.lastRevealTicks() * 50.0;
        totalMs = tm.totalTicks() * 50.0;
    }

    /**
     * Both directions end after the same totalMs.
     */
    boolean finished(long now) { return now - start >= totalMs; }

    /** The forward clock (ms since first reveal) at this moment of the direction's clock. */
    double clock(long now) {
        // Clamped to 0..totalMs; disappearing runs that range backward.
        double e = Math.max(0.0, Math.min(totalMs, now - start));
        return appearing ? e : totalMs - e;
    }

    /**
     * Nodes missing from the timing map count as depth 1 and start at 0 ms.
     */
    int depth(ResearchNode n) { return tm.depth.getOrDefault(n.id, 1); }
    /**
     * Each depth starts one step later: depth 3 starts at 2 * stepMs.
     */
    double lineStart(ResearchNode n) { return (depth(n) - 1) * stepMs; }
    /**
     * The node pops only after its lines have finished drawing.
     */
    double popStart(ResearchNode n) { return lineStart(n) + lineMs; }

    /** Draw-in fraction (0..1) of a line that starts at startMs, at clock time tt. */
    double lineProgress(double startMs, double tt) {
        return Math.max(0.0, Math.min(1.0, (tt - startMs) / lineMs));
    }

    /** The node's pop-in scale at clock time tt. */
    double scale(ResearchNode n, double tt) { return pop((tt - popStart(n)) / popMs); }

    static double pop(double u) {   // sine rise to 1.35, then settle to 1.0
        if (u <= 0d) return 0d;
        if (u >= 1d) return 1d;
        // Reaches 1.35 at u = 0.5, e.g. u = 0.25 gives about 0.95.
        if (u < 0.5d) return 1.35d * Math.sin(u / 0.5d * (Math.PI / 2d));
        double k = (u - 0.5d) / 0.5d;
        return 1.35d - 0.35d * (k * k * (3d - 2d * k));   // smoothstep tail: 1.35 -> 1.0
    }

    /** The fit camera (zoom, pan x, pan y) for the graph as it surfaces at clock time tt.
     *  Mid-build it fits the bounds of the nodes whose lines have started. */
    double[] camera(double tt, double vw, double vh) {
        // Disappearing past the last reveal: fit all visible nodes.
        boolean fitAll = !appearing && tt >= lastMs;
        // Once everything has surfaced while appearing, the camera returns to zoom 1 and no pan.
        if (appearing && tt >= lastMs) return new double[] { 1.0, 0, 0 };  // neutral framing
        // Starts as a 28-unit box around the origin, so the origin always stays framed and an
        // empty fit never divides by zero.
        double minX = -14, maxX = 14, minY = -14, maxY = 14;
        for (ResearchNode n : tree.nodes) {
            if (!visible.test(n) || (!fitAll && tt < lineStart(n))) continue;
            minX = Math.min(minX, n.x - 14); maxX = Math.max(maxX, n.x + 14);
            minY = Math.min(minY, n.y - 14); maxY = Math.max(maxY, n.y + 14);
        }
        // Keeps a 60 unit margin in the viewport.
        double z = Math.min((vw - 60d) / (maxX - minX), (vh - 60d) / (maxY - minY));
        // Zoom stays between 0.2 and 1; fitting never zooms in past 1.
        z = Math.max(0.2, Math.min(1.0, z));
        return new double[] { z, -((minX + maxX) / 2d) * z, -((minY + maxY) / 2d) * z };
    }
}
