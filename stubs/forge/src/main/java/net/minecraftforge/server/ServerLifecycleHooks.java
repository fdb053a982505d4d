package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge's ServerLifecycleHooks: the running server. */
public final class ServerLifecycleHooks {
    private static MinecraftServer current;

    private ServerLifecycleHooks() {
    }

    /** The host: this server runs (null once it stopped). */
    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }

    public static MinecraftServer getCurrentServer() {
        return current;
    }
}
