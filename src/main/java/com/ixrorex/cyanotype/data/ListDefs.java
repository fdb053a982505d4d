/*
 * Keeps named lists of pattern strings in a volatile map that each mutation replaces with a fresh
 * copy, so readers see a whole snapshot without locking while the synchronized writers copy, edit
 * and republish. Every lookup and write passes the name through cleanId, so differently typed
 * names can share one entry. toTag and fromTag round-trip the map as a compound of string lists,
 * and fromTag replaces all existing state.
 */
package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

/**
 * Live server state for named lists of patterns, stored and loaded as a tag.
 */
public final class ListDefs {
    /**
     * Each writer assigns a new map rather than editing this one, which is why all() returns the
     * reference directly.
     */
    private static volatile Map<String, List<String>> lists = Map.of();

    private ListDefs() {}

    /** Command/pack-safe list name: lowercase [a-z0-9_] (anything else becomes '_'). */
    public static String cleanId(String s) {
        // Example: " Mob-Drops " trims and lowercases to "mob-drops", then the hyphen becomes '_',
        // giving "mob_drops"; null yields "", which add rejects.
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    /** Entries of a named list; empty if absent. */
    public static List<String> get(String id) { return lists.getOrDefault(cleanId(id), List.of()); }

    public static boolean has(String id) { return lists.containsKey(cleanId(id)); }

    /** Current map of every list (id → entries). */
    public static Map<String, List<String>> all() { return lists; }

    // ---- live mutations ----

    public static synchronized boolean add(String id, String pattern) {
        String k = cleanId(id);
        if (k.isEmpty() || pattern == null || pattern.isBlank() || pattern.length() > 200) return false;
        Map<String, List<String>> m = new LinkedHashMap<>(lists);
        List<String> l = new ArrayList<>(m.getOrDefault(k, List.of()));
        // Lists stop at 2000 entries, and patterns are compared after trimming, so " a" and "a"
        // count as duplicates.
        if (l.size() >= 2000 || l.contains(pattern.trim())) return false;
        l.add(pattern.trim());
        m.put(k, List.copyOf(l));
        lists = m;
        return true;
    }

    public static synchronized boolean remove(String id, String pattern) {
        String k = cleanId(id);
        Map<String, List<String>> m = new LinkedHashMap<>(lists);
        List<String> l = new ArrayList<>(m.getOrDefault(k, List.of()));
        if (!l.remove(pattern == null ? "" : pattern.trim())) return false;
        // Removing the last entry drops the key itself, so has() becomes false rather than
        // reporting an empty list.
        if (l.isEmpty()) m.remove(k); else m.put(k, List.copyOf(l));
        lists = m;
        return true;
    }

    public static synchronized boolean delete(String id) {
        Map<String, List<String>> m = new LinkedHashMap<>(lists);
        boolean had = m.remove(cleanId(id)) != null;
        lists = m;
        return had;
    }

    public static synchronized void clear() { lists = Map.of(); }

    // ---- (de)serialize as a compound of string lists ----

    public static class_2487 toTag() {
        class_2487 t = new class_2487();
        for (var e : lists.entrySet()) {
            class_2499 l = new class_2499();
            for (String s : e.getValue()) l.add(class_2519.method_23256(s));
            t.method_10566(e.getKey(), l);
        }
        return t;
    }

    public static synchronized void fromTag(class_2487 t) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (String k : t.method_10541()) {
            String id = cleanId(k);
            if (id.isEmpty()) continue;
            class_2499 l = t.method_10554(k, 8); // 8 = string tag
            List<String> out = new ArrayList<>();
            // Loading keeps at most the first 2000 elements, skips blank ones and trims the rest;
            // a list left empty is not stored.
            for (int i = 0; i < l.size() && i < 2000; i++) if (!l.method_10608(i).isBlank()) out.add(l.method_10608(i).trim());
            if (!out.isEmpty()) m.put(id, List.copyOf(out));
        }
        lists = m;
    }
}
