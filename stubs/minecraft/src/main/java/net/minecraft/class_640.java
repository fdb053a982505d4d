package net.minecraft;

/** Stand-in for Minecraft's client/network/PlayerListEntry. */
public class class_640 {
    /** getSkinTextures */ public class_8685 method_52810() { return null; }
}
