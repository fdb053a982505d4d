package net.minecraftforge.network.payload;

import java.util.function.BiConsumer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

/** Stand-in for Forge's PayloadFlow: adds payload types, with their codec and handler, for one direction. */
public final class PayloadFlow<B, BASE extends CustomPacketPayload> {
    private final Channel<BASE> channel;
    private final boolean toServer;
    private final boolean toClient;

    PayloadFlow(Channel<BASE> channel, boolean toServer, boolean toClient) {
        this.channel = channel;
        this.toServer = toServer;
        this.toClient = toClient;
    }

    public <T extends BASE> PayloadFlow<B, BASE> add(CustomPacketPayload.Type<T> type, StreamCodec<B, T> codec,
            BiConsumer<T, CustomPayloadEvent.Context> handler) {
        channel.add(type, codec, handler, toServer, toClient);
        return this;
    }

    public Channel<BASE> build() {
        return channel;
    }
}
