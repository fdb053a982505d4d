/*
 * Keeps the pack's currency definitions as an immutable list that only set replaces. set cleans
 * ids, names and icons and drops duplicates and overflow. fromTag and load both pass through set,
 * so any stored data gets the same cleaning. toTag and save write the current list back to
 * currencies.snbt in the config directory.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * The pack's custom currency definitions, stored in the config directory.
 * Balances live in {@link ProgressData}.
 */
public final class CurrencyDefs {
    private CurrencyDefs() {}

    /** One currency: id, display name and icon key. */
    public record Def(String id, String name, String icon) {}

    /** Fixed icon palette. */
    public static final String[] ICONS = {"coin", "gem", "flask", "soul", "star", "heart", "crown", "key",
            "skull", "leaf", "feather", "scroll", "shard", "orb", "shield"};
    public static final int MAX = 32;

    /**
     * Replaced whole and never changed in place, so all and get see a complete list without
     * locking.
     */
    private static volatile List<Def> defs = List.of();

    public static List<Def> all() { return defs; }

    /**
     * Only trims before comparing, and stored ids are already lowercase, so " gold " finds "gold"
     * but "Gold" does not.
     */
    public static Def get(String id) {
        if(id == null) return null;
        String k = id.trim();
        for(Def d : defs) if(d.id.equals(k)) return d;
        return null;
    }

    public static boolean validIcon(String icon) {
        for(String i : ICONS) if(i.equals(icon)) return true;
        return false;
    }

    /** Normalised id form {@link #set} stores. */
    public static String cleanId(String s) {
        // Example: " My Coin! " becomes "my coin!", then "my_coin_", then "my_coin" once the edge
        // underscores are stripped.
        String c = s == null ? "" : s.trim().toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]+", "_").replaceAll("^_+|_+$", "");
        return c.length() > 24 ? c.substring(0, 24) : c;
    }

    public static void set(List<Def> in) {
        List<Def> out = new ArrayList<>();
        for(Def d : in) {
            String id = cleanId(d.id);
            // The first entry wins among duplicates after cleaning, e.g. "Gold" and "gold" both
            // become "gold". Entries past the 32nd are dropped.
            if(id.isEmpty() || out.size() >= MAX || out.stream().anyMatch(o -> o.id.equals(id))) continue;
            // A null or blank name falls back to the id. Names are trimmed and cut to 32
            // characters.
            String name = d.name == null || d.name.isBlank() ? id : d.name.trim();
            // An unknown or null icon becomes ICONS[0], "coin".
            out.add(new Def(id, name.length() > 32 ? name.substring(0, 32) : name,
                    validIcon(d.icon) ? d.icon : ICONS[0]));
        }
        defs = List.copyOf(out);
    }

    public static class_2499 toTag() {
        class_2499 list = new class_2499();
        for(Def d : defs) {
            class_2487 tag = new class_2487();
            tag.method_10582("id", d.id);
            tag.method_10582("name", d.name);
            tag.method_10582("icon", d.icon);
            list.add(tag);
        }
        return list;
    }

    /**
     * Goes through set, so tag data is cleaned exactly like input from anywhere else.
     */
    public static void fromTag(class_2499 list) {
        List<Def> in = new ArrayList<>();
        for(int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            in.add(new Def(tag.method_10558("id"), tag.method_10558("name"), tag.method_10558("icon")));
        }
        set(in);
    }

    private static Path file() {
        return Platform.configDir().resolve("cyanotype").resolve("currencies.snbt");
    }

    /**
     * Clearing first means a missing or unreadable file leaves no definitions.
     */
    public static synchronized void load() {
        defs = List.of();
        Path f = file();
        if(!Files.exists(f)) return;
        class_2487 t = SafeIO.readSnbt(f);
        // Type 10 selects compound entries in the NBT list.
        if(t != null) fromTag(t.method_10554("currencies", 10));
    }

    /**
     * Failures are logged rather than thrown, and the in-memory definitions stay as they are.
     */
    public static synchronized void save() {
        try {
            Files.createDirectories(file().getParent());
            class_2487 t = new class_2487();
            t.method_10566("currencies", toTag());
            SafeIO.writeSnbt(file(), t);
        } catch (IOException e) { LogUtils.getLogger().error("Error saving currencies", e); }
    }
}
