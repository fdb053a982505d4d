/*
 * Maps each furnace-family block's location to its owner's UUID and saves the map as overworld
 * saved data, so one instance serves every dimension. Set and clear mark the data dirty and call
 * RecipeLocks.bump only when an entry actually changes. method_75 writes each entry as a compound
 * holding "k" and "u", and load reads them back.
 */
package com.ixrorex.cyanotype.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Server-wide registry of who owns a furnace-family block, keyed by
 * dimension + packed BlockPos and stored in the overworld's saved data.
 */
public class FurnaceOwners extends class_18 {
    private final Map<String, UUID> owners = new HashMap<>();

    public static FurnaceOwners get(MinecraftServer server) {
        // Always reads from the overworld's storage, so positions in any dimension land in this
        // one map.
        return server.method_30002().method_17983().method_17924(
                new class_18.class_8645<>(FurnaceOwners::new, FurnaceOwners::load, null),
                "cyanotype_furnace_owners");
    }

    /**
     * Joins the dimension id, "|" and the packed long, so the same coordinates in two dimensions
     * give different keys.
     */
    private static String key(class_1937 level, class_2338 pos) {
        return level.method_27983().method_29177() + "|" + pos.method_10063();
    }

    public UUID owner(class_1937 level, class_2338 pos) {
        return owners.get(key(level, pos));
    }

    /** Pin or re-pin an owner onto this position. Only an actual owner
     *  change marks the data dirty and bumps RecipeLocks. */
    public void set(class_1937 level, class_2338 pos, UUID player) {
        // player must not be null. A first owner, where old is null, counts as a change.
        UUID old = owners.put(key(level, pos), player);
        if (!player.equals(old)) {
            method_80();
            RecipeLocks.bump();
        }
    }

    /** Forget this position's owner, if any. */
    public void clear(class_1937 level, class_2338 pos) {
        // Removing a key that has no owner leaves the data clean and skips the bump.
        if (owners.remove(key(level, pos)) != null) {
            method_80();
            RecipeLocks.bump();
        }
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 l = new class_2499();
        for (Map.Entry<String, UUID> e : owners.entrySet()) {
            class_2487 c = new class_2487();
            c.method_10582("k", e.getKey());
            c.method_10566("u", class_2512.method_25929(e.getValue()));
            l.add(c);
        }
        tag.method_10566("owners", l);
        return tag;
    }

    public static FurnaceOwners load(class_2487 tag, class_7225.class_7874 registries) {
        FurnaceOwners o = new FurnaceOwners();
        // Type 10 selects a list of compound tags.
        class_2499 l = tag.method_10554("owners", 10);
        for (int i = 0; i < l.size(); i++) {
            class_2487 c = l.method_10602(i);
            o.owners.put(c.method_10558("k"),
                    class_2512.method_25930(c.method_10580("u")));
        }
        return o;
    }
}
