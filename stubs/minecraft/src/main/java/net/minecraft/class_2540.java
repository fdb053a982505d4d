package net.minecraft;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's network/PacketByteBuf: a view over a Netty buffer that the codecs write into. */
@SuppressWarnings("deprecation")
public class class_2540 extends io.netty.buffer.DuplicatedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }
}
