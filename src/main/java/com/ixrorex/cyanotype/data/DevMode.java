package com.ixrorex.cyanotype.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

/** Players who have toggled the in-world editor's dev mode on. */
public final class DevMode {
    /**
     * A plain HashSet, so all access is expected on the server thread. Membership is not saved and
     * is lost when cleared.
     */
    private static final Set<UUID> ON = new HashSet<>();

    private DevMode() {}

    /** Dev mode requires permission level 2 and the toggle being on. */
    public static boolean isDev(class_3222 player) {
        // The toggle alone is not enough: losing the permission disables dev mode without clearing
        // the toggle.
        return player.method_5687(2) && ON.contains(player.method_5667());
    }

    public static void set(class_3222 player, boolean on) {
        if(on) ON.add(player.method_5667());
        else ON.remove(player.method_5667());
    }

    public static void clear() { ON.clear(); }

    public static void remove(UUID id) { ON.remove(id); }
}
