package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Stand-in for Forge's network Channel: each payload is written with its codec and read back, as the wire would,
 * then handed to its handler on the other side's next tick (the server's or the client's queue).
 */
public class Channel<BASE extends CustomPacketPayload> {
    /** Set by the host while its client runs: the player that client plays as. Unset, client-bound payloads are dropped. */
    public static ServerPlayer clientPlayer;

    private record Entry(StreamCodec<Object, Object> codec, BiConsumer<Object, CustomPayloadEvent.Context> handler,
            boolean toServer, boolean toClient) {
    }

    private final ResourceLocation name;
    private final int version;
    private final Map<CustomPacketPayload.Type<?>, Entry> entries = new HashMap<>();

    Channel(ResourceLocation name, int version) {
        this.name = name;
        this.version = version;
    }

    @SuppressWarnings("unchecked")
    public void add(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, BiConsumer<?, CustomPayloadEvent.Context> handler,
            boolean toServer, boolean toClient) {
        if (entries.putIfAbsent(type, new Entry((StreamCodec<Object, Object>) codec, (BiConsumer<Object, CustomPayloadEvent.Context>) handler,
                toServer, toClient)) != null) throw new IllegalArgumentException("Payload type already on " + name + ": " + type);
    }

    public void send(BASE payload, PacketDistributor.PacketTarget target) {
        Entry e = entries.get(payload.method_56479());
        if (e == null) throw new IllegalArgumentException("Payload type not on channel " + name + " v" + version + ": " + payload);
        if (target.players() == null) {
            if (!e.toServer) throw new IllegalStateException("Not a serverbound payload: " + payload);
            ServerPlayer sender = clientPlayer;
            // Serverbound payloads are also dropped while clientPlayer is unset, where Forge would
            // send them over the client's connection.
            if (sender != null) {
                Object read = roundTrip(e, payload, sender);
                sender.method_5682().execute(() -> e.handler.accept(read, new CustomPayloadEvent.Context(sender)));
            }
            return;
        }
        if (!e.toClient) throw new IllegalStateException("Not a clientbound payload: " + payload);
        for (ServerPlayer p : target.players())
            if (p == clientPlayer) {
                Object read = roundTrip(e, payload, p);
                Minecraft.getInstance().execute(() -> e.handler.accept(read, new CustomPayloadEvent.Context(null)));
            }
    }

    private static Object roundTrip(Entry e, Object payload, ServerPlayer player) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.method_56673());
        e.codec.encode(buf, payload);
        return e.codec.decode(buf);
    }
}
