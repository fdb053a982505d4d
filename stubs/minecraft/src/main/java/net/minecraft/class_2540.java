package net.minecraft;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's network/PacketByteBuf: a view over a Netty buffer that the codecs write into. */
@SuppressWarnings("deprecation")
public class class_2540 extends io.netty.buffer.DuplicatedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    /** readBlockPos (Mojang's name, which the Forge and NeoForge glue call): a packed position. */
    public class_2338 readBlockPos() { return class_2338.method_10092(readLong()); }
    /** writeBlockPos (Mojang's name, as readBlockPos) */
    public class_2540 writeBlockPos(class_2338 pos) { writeLong(pos.method_10063()); return this; }
}
