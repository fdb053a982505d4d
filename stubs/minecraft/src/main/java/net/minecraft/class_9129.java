package net.minecraft;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's network/RegistryByteBuf: a packet buffer that also carries the registries (unused here). */
public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent, class_5455 registries) {
        // The registries are ignored.
        super(parent);
    }
}
