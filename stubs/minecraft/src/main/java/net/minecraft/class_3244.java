package net.minecraft;

/** Stand-in for Minecraft's server/network/ServerPlayNetworkHandler. */
public class class_3244 extends class_8609 {
    /** player */ public final class_3222 field_14140;

    public class_3244(class_3222 player) { this.field_14140 = player; }
}
