/*
 * Implements the mod's NetRegistrar on top of NeoForge's payload registrar. onRegister builds one
 * instance from the registration event and hands it to ModNetwork.register, which declares
 * payloads through toServer, toClient and both. Each of those forwards to the matching registrar
 * method after wrap has turned the mod's handler into a NeoForge IPayloadHandler. That handler
 * receives a NetCtx instead of the raw payload context.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.platform.NetCtx;
import com.ixrorex.cyanotype.platform.NetRegistrar;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** NeoForge side of mod networking: every payload of ModNetwork goes on the event's registrar. */
final class NeoNet implements NetRegistrar {

    /**
     * Fixed at construction; all three registration methods write to it.
     */
    private final PayloadRegistrar registrar;

    private NeoNet(PayloadRegistrar registrar) {
        this.registrar = registrar;
    }

    /** Version "1" must match on both sides, or the connection is refused. */
    static void onRegister(RegisterPayloadHandlersEvent e) {
        // Registration happens inside this event call, through the registrar that the event hands
        // out.
        ModNetwork.register(new NeoNet(e.registrar("1")));
    }

    /**
     * enqueue goes through enqueueWork, which NeoForge runs on the main game thread rather than on
     * the network thread.
     */
    private record Ctx(IPayloadContext c) implements NetCtx {
        @Override public Player player() { return c.player(); }
        @Override public void enqueue(Runnable task) { c.enqueueWork(task); }
        /** A payload that travelled toward the server is being handled on the server. */
        @Override public boolean isServer() { return c.flow().isServerbound(); }
    }

    private static <T extends CustomPacketPayload> IPayloadHandler<T> wrap(BiConsumer<T, NetCtx> handler) {
        // A new Ctx is made for each payload handled.
        return (p, c) -> handler.accept(p, new Ctx(c));
    }

    @Override
    public <T extends CustomPacketPayload> void toServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, NetCtx> handler) {
        // Serverbound only.
        registrar.playToServer(type, codec, wrap(handler));
    }

    @Override
    public <T extends CustomPacketPayload> void toClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, NetCtx> handler) {
        // Clientbound only.
        registrar.playToClient(type, codec, wrap(handler));
    }

    @Override
    public <T extends CustomPacketPayload> void both(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, NetCtx> handler) {
        // Both directions; a handler checks NetCtx.isServer to learn which side it is running on.
        registrar.playBidirectional(type, codec, wrap(handler));
    }
}
