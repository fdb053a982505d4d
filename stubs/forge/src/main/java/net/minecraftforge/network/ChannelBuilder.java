package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.payload.PayloadProtocol;

/** Stand-in for Forge's ChannelBuilder: names a channel and its protocol version. */
public final class ChannelBuilder {
    private final ResourceLocation name;
    private int version;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.version = version;
        return this;
    }

    /** A channel whose messages are custom payloads, each with its own codec. */
    public PayloadProtocol<FriendlyByteBuf, CustomPacketPayload> payloadChannel() {
        return new PayloadProtocol<>(new Channel<>(name, version));
    }
}
