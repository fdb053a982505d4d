package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in for NeoForge's NetworkRegistry: the registered payload types. Each payload sent is written with its
 * codec and read back, as the wire would, and the host carries the copy to the other side's handler.
 */
public final class NetworkRegistry {
    /** Set by the host: carries each serverbound payload to {@link #receive} on the server thread; unset drops it. */
    public static Consumer<CustomPacketPayload> toServer;
    /** Set by the host: carries each clientbound payload to that player's client; unset drops it. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> toClient;

    private record Entry(StreamCodec<RegistryFriendlyByteBuf, Object> codec, IPayloadHandler<CustomPacketPayload> handler,
            boolean toServer, boolean toClient) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Entry> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {
    }

    @SuppressWarnings("unchecked")
    static synchronized void register(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler,
            boolean toServer, boolean toClient) {
        Entry e = new Entry((StreamCodec<RegistryFriendlyByteBuf, Object>) codec, (IPayloadHandler<CustomPacketPayload>) handler, toServer, toClient);
        if (PAYLOADS.putIfAbsent(type, e) != null) throw new IllegalArgumentException("Payload type already registered: " + type);
    }

    /** The copy that arrives: the payload written and read back with its codec (with the sender's registries); throws for a type not registered that way. */
    public static CustomPacketPayload roundTrip(CustomPacketPayload payload, net.minecraft.class_5455 registries, PacketFlow flow) {
        Entry e = entry(payload, flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        e.codec.encode(buf, payload);
        return (CustomPacketPayload) e.codec.decode(buf);
    }

    /** The host, on the receiving side's thread: hands the payload to its handler. */
    public static void receive(CustomPacketPayload payload, Player receiver, PacketFlow flow) {
        entry(payload, flow).handler.handle(payload, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
            @Override public PacketFlow flow() { return flow; }
        });
    }

    private static synchronized Entry entry(CustomPacketPayload payload, PacketFlow flow) {
        Entry e = PAYLOADS.get(payload.method_56479());
        if (e == null || !(flow.isServerbound() ? e.toServer : e.toClient))
            throw new IllegalStateException("Payload " + payload.method_56479() + " is not registered " + flow);
        return e;
    }
}
