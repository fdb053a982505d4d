package com.ixrorex.cyanotype.forge;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Client-only access to the local player. */
final class ClientHelper {
    private ClientHelper() {}

    /**
     * Returns null when no client player exists, for example on the title screen or before joining
     * a world.
     */
    static Player player() {
        return Minecraft.getInstance().player;
    }
}
