package net.minecraft;

/** Stand-in for Minecraft's server/network/ServerCommonNetworkHandler: the packets sent to the player are kept. */
public class class_8609 {
    /** Every packet sent, in order, for the host to show. */
    public final java.util.List<class_2596<?>> sent = new java.util.ArrayList<>();

    /** sendPacket */ public void method_14364(class_2596<?> packet) { sent.add(packet); }
}
