package net.minecraft;

/** Stand-in for Minecraft's server/network/PlayerAssociatedNetworkHandler. */
public interface class_5629 {
    /** sendPacket */ void method_14364(class_2596<?> packet);
}
