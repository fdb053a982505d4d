package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's stat/StatHandler: a count per stat. */
public class class_3469 {
    private final Map<class_3445<?>, Integer> counts = new HashMap<>();

    /** Adds to a stat (the host's). */
    public void increase(class_3445<?> stat, int by) { counts.merge(stat, by, Integer::sum); }
    /** getStat */ public int method_15025(class_3445<?> stat) { return counts.getOrDefault(stat, 0); }
}
