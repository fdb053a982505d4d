package com.ixrorex.cyanotype.platform;

import java.util.function.BiConsumer;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Loader-agnostic payload-channel registration. The receive lambda gets a {@link NetCtx} instead of the
 * loader's own context type.
 */
public interface NetRegistrar
{
    /** A payload only the server ever receives (client builds and sends it). */
    <T extends class_8710> void toServer(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec, BiConsumer<T, NetCtx> handler);

    /** A payload only the client ever receives (server builds and sends it). */
    <T extends class_8710> void toClient(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec, BiConsumer<T, NetCtx> handler);

    /** A payload either end may build and send. */
    <T extends class_8710> void both(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec, BiConsumer<T, NetCtx> handler);
}
