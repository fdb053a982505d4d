package com.ixrorex.cyanotype.data;

import com.mojang.logging.LogUtils;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.slf4j.Logger;

/** Runs a command for a player at permission level 4 with its output suppressed. */
public final class SilentCmd {
    private static final Logger LOGGER = LogUtils.getLogger();

    private SilentCmd() {
    }

    /** Runs the command as the player; a failure is logged with the origin that asked for it. */
    public static void run(class_3222 player, String command, String origin) {
        // A failing command is logged, not thrown, so the caller carries on.
        try {
            // The source is the player's own, raised to level 4 and silenced, so the command still
            // runs as the player.
            class_2168 src = player.method_5671().method_9206(4).method_9217();
            player.method_5682().method_3734().method_44252(src, command);
        } catch (Exception e) {
            LOGGER.warn("Command '{}' from {} failed: {}", command, origin, e.getMessage());
        }
    }
}
