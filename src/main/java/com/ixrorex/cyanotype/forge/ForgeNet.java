/*
 * Builds the mod's Forge play-phase payload channel and acts as the NetRegistrar that ModNetwork
 * fills with payload types. build() creates an instance, lets ModNetwork.register add types
 * through toServer, toClient or both, then builds the bidirectional flow into a Channel. Every
 * handler added this way is wrapped so it receives a platform-neutral NetCtx, and the Forge packet
 * is marked handled once it returns.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.platform.NetCtx;
import com.ixrorex.cyanotype.platform.NetRegistrar;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.payload.PayloadFlow;
import net.minecraftforge.network.payload.PayloadProtocol;

final class ForgeNet implements NetRegistrar {

    /**
     * One protocol per instance, named by Cyanotype.id("main") at network version 1; the
     * serverbound, clientbound and bidirectional flows below all add to it.
     */
    private final PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> protocol =
            ChannelBuilder.named(Cyanotype.id("main"))
                    .networkProtocolVersion(1)
                    .payloadChannel()
                    .play();

    static Channel<CustomPacketPayload> build() {
        ForgeNet n = new ForgeNet();
        ModNetwork.register(n);
        // Registration above comes first so the payloads are on the protocol when it is built; the
        // cast reaches the PayloadFlow build method.
        return ((PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload>) n.protocol.bidirectional()).build();
    }

    private record Ctx(CustomPayloadEvent.Context c) implements NetCtx {
        @Override
        public Player player() {
            // On the server the sender is the player; on the client the player comes from
            // ClientHelper.player() instead.
            return c.isServerSide() ? c.getSender() : ClientHelper.player();
        }

        @Override
        public void enqueue(Runnable task) {
            c.enqueueWork(task);
        }

        @Override
        public boolean isServer() {
            return c.isServerSide();
        }
    }

    private static <T> BiConsumer<T, CustomPayloadEvent.Context> wrap(BiConsumer<T, NetCtx> handler) {
        return (p, c) -> {
            // The packet is flagged handled only after the handler returns, so a handler that
            // throws leaves it unflagged.
            handler.accept(p, new Ctx(c));
            c.setPacketHandled(true);
        };
    }

    /** Narrows the codec's buffer type to the one Forge's payload API expects. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> fix(
            StreamCodec<? super RegistryFriendlyByteBuf, T> c) {
        return (StreamCodec<RegistryFriendlyByteBuf, T>) c;
    }

    @Override
    public <T extends CustomPacketPayload> void toServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, NetCtx> handler) {
        protocol.serverbound().add(type, fix(codec), wrap(handler));
    }

    @Override
    public <T extends CustomPacketPayload> void toClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, NetCtx> handler) {
        protocol.clientbound().add(type, fix(codec), wrap(handler));
    }

    @Override
    public <T extends CustomPacketPayload> void both(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, NetCtx> handler) {
        protocol.bidirectional().add(type, fix(codec), wrap(handler));
    }
}
