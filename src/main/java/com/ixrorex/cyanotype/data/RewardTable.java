/*
 * A reward table holds a list of entries and a mode that sets how roll draws from them.
 * RewardService expands a TABLE reward by granting whatever roll returns. toTag and fromTag
 * convert a table to and from a compound, and fromTag leaves out TABLE and CHOICE entries.
 */
package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2487;

/** Loot table for rewards: modes all/each/one. */
public class RewardTable {

    public enum Mode {
        ALL("all"), EACH("each"), ONE("one");
        public final String id;
        Mode(String id) { this.id = id; }
        /**
         * An unknown or empty id falls back to ALL.
         */
        public static Mode byId(String s) {
            for (Mode m : values()) if (m.id.equals(s)) return m;
            return ALL;
        }
        /**
         * Steps round in declaration order, ALL, EACH, ONE, then back to ALL.
         */
        public Mode next() { return values()[(ordinal() + 1) % values().length]; }
    }

    public String id;
    public String name = "";
    public Mode mode = Mode.ALL;
    public List<Reward> entries = new ArrayList<>();

    public RewardTable(String id) { this.id = id; }

    public class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("id", id);
        t.method_10582("name", name);
        t.method_10582("mode", mode.id);
        t.method_10566("entries", Reward.listToTag(entries));
        return t;
    }

    public static RewardTable fromTag(class_2487 t) {
        RewardTable tb = new RewardTable(t.method_10558("id"));
        tb.name = t.method_10558("name");
        tb.mode = Mode.byId(t.method_10558("mode"));
        // Type 10 asks for a list of compounds.
        for (Reward r : Reward.listFromTag(t.method_10554("entries", 10)))
            if (r.kind != Reward.Kind.TABLE && r.kind != Reward.Kind.CHOICE)
                tb.entries.add(r);  // no table nesting; choice not offered here
        return tb;
    }

    /** Simulates a draw and returns the resulting rewards as a flat list. */
    public List<Reward> roll(Random rng) {
        List<Reward> out = new ArrayList<>();
        switch (mode) {
            case ALL -> out.addAll(entries);
            case EACH -> {
                for (Reward r : entries)
                    if (rng.nextDouble() * 100.0 < r.weight) out.add(r);
            }
            case ONE -> {
                double sum = 0;
                for (Reward r : entries) sum += Math.max(0, r.weight);
                // If no entry has a positive weight, ONE returns an empty list and grants nothing.
                if (sum <= 0) return out;
                double roll = rng.nextDouble() * sum;
                for (Reward r : entries) {
                    roll -= Math.max(0, r.weight);
                    if (roll < 0) { out.add(r); break; }
                }
            }
        }
        return out;
    }
}
