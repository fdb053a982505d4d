package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Stand-in for NeoForge's PacketDistributor: sends payloads to the server, a player, or every player. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client (the client's player sends). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, payloads, p -> {
            // Unlike NeoForge, which sends over the connection, this stub encodes and decodes the
            // payload at once and drops it silently when the host set no receiver.
            CustomPacketPayload copy = NetworkRegistry.roundTrip(p, Minecraft.getInstance().player.method_56673(), PacketFlow.SERVERBOUND);
            if (NetworkRegistry.toServer != null) NetworkRegistry.toServer.accept(copy);
        });
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, payloads, p -> {
            CustomPacketPayload copy = NetworkRegistry.roundTrip(p, player.method_56673(), PacketFlow.CLIENTBOUND);
            if (NetworkRegistry.toClient != null) NetworkRegistry.toClient.accept(player, copy);
        });
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s != null) for (ServerPlayer p : s.method_3760().method_14571()) sendToPlayer(p, payload, payloads);
    }

    private static void send(CustomPacketPayload first, CustomPacketPayload[] more, java.util.function.Consumer<CustomPacketPayload> one) {
        one.accept(first);
        for (CustomPacketPayload p : more) one.accept(p);
    }
}
