package net.minecraft;

/** Stand-in for Minecraft's network/packet/CustomPayload. */
public interface class_8710 {
    /** getId */ class_8710.class_9154<? extends class_8710> method_56479();

    /** Stand-in for Minecraft's network/packet/CustomPayload$Id: the channel id a payload travels on. */
    public static record class_9154<T extends class_8710>(class_2960 id) {
    }
}
