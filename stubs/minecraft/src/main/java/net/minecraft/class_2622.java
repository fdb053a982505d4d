package net.minecraft;

/** Stand-in for Minecraft's network/packet/s2c/play/BlockEntityUpdateS2CPacket. */
public class class_2622 implements class_2596<class_2602> {
    /** create */ public static class_2622 method_38585(class_2586 a0) { return null; }
}
