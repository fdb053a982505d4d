package net.minecraftforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.network.Channel;

/** Stand-in for Forge's PayloadProtocol: a payload channel's flows, one per direction, all on one channel. */
public final class PayloadProtocol<B, BASE extends CustomPacketPayload> {
    private final Channel<BASE> channel;

    public PayloadProtocol(Channel<BASE> channel) {
        this.channel = channel;
    }

    /** The play-phase protocol, whose buffers carry the registries. */
    public PayloadProtocol<RegistryFriendlyByteBuf, BASE> play() {
        return new PayloadProtocol<>(channel);
    }

    public PayloadFlow<B, BASE> serverbound() {
        return new PayloadFlow<>(channel, true, false);
    }

    public PayloadFlow<B, BASE> clientbound() {
        return new PayloadFlow<>(channel, false, true);
    }

    public PayloadFlow<B, BASE> bidirectional() {
        return new PayloadFlow<>(channel, true, true);
    }
}
