package com.ixrorex.cyanotype.data;

import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_3222;

/**
 * Mirrors the research progress into dummy scoreboard objectives so that data
 * packs can react to it. Nothing is updated while the scoreboard setting is off.
 */
public final class ScoreSync {

    public static final String PROGRESS = "cyanotype_progress"; // % completed
    public static final String NODES = "cyanotype_nodes";       // nodes completed

    private ScoreSync() {}

    private static class_266 ensure(class_269 sb, String name, String display) {
        class_266 o = sb.method_1170(name);
        if (o == null) {
            // Created as a dummy objective so only this code changes the scores.
            o = sb.method_1168(name, class_274.field_1468,
                    class_2561.method_43470(display),
                    class_274.class_275.field_1472, true, null);
        }
        return o;
    }

    /** Updates the player's progress scores from their own tree progress. */
    public static void update(class_3222 p) {
        if (!ServerSettings.scoreboard || p.method_5682() == null) return;
        class_269 sb = p.method_5682().method_3845();
        class_266 pct = ensure(sb, PROGRESS, "Research %");
        class_266 nodes = ensure(sb, NODES, "Research nodes");

        ProgressData pd = ProgressData.get(p.method_5682());
        long done = 0;
        long total = 0;
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            // Trees without nodes add nothing to either total.
            if (t == null || t.nodes.isEmpty()) continue;
            Set<String> d = pd.done(p.method_5667(), id);
            int[] c = t.counts(d);
            done += c[0];
            total += c[1];
        }
        // Example: 7 of 20 nodes gives 35; integer division rounds down and no nodes gives 0.
        int percent = total <= 0 ? 0 : (int) Math.min(100, 100 * done / total);
        sb.method_1180(p, pct).method_55410(percent);
        sb.method_1180(p, nodes).method_55410((int) done);
    }
}
