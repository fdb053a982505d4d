package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Stand-in for Minecraft's advancement/AdvancementProgress. */
public record class_167(List<String> criteria, Set<String> done) {
    /** getUnobtainedCriteria */ public Iterable<String> method_731() { return criteria.stream().filter(c -> !done.contains(c)).toList(); }
    /** isDone */ public boolean method_740() { return done.containsAll(criteria); }
}
