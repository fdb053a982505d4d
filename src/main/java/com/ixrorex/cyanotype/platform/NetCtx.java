package com.ixrorex.cyanotype.platform;

import net.minecraft.class_1657;

/**
 * Loader-agnostic view of the context a payload arrives in, so a single message handler serves every
 * loader. Handlers run through {@link #enqueue} instead of assuming they already are on the game thread.
 */
public interface NetCtx
{
    /** The player the payload relates to. */
    class_1657 player();

    /** Runs {@code task} on the game thread. */
    void enqueue(Runnable task);

    /**
     * Whether this context is server-side (a packet arriving at the server). The chunked path uses it to
     * refuse messages arriving in the wrong direction.
     */
    boolean isServer();
}
