package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's advancement/PlayerAdvancementTracker: the criteria a player has. */
public class class_2985 {
    private final Map<class_2960, Set<String>> granted = new HashMap<>();

    /** grantCriterion */ public boolean method_12878(class_8779 a, String criterion) {
        // Only records it; Minecraft also grants rewards and syncs progress.
        return a.comp_1920().criteria().contains(criterion) && granted.computeIfAbsent(a.comp_1919(), k -> new HashSet<>()).add(criterion);
    }
    /** getProgress */ public class_167 method_12882(class_8779 a) { return new class_167(a.comp_1920().criteria(), granted.getOrDefault(a.comp_1919(), Set.of())); }
}
