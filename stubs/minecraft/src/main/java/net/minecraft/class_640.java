package net.minecraft;

/** Stand-in for Minecraft's client/network/PlayerListEntry: an online player in the tab list. */
public class class_640 {
    private final com.mojang.authlib.GameProfile profile;
    private final class_8685 skin = new class_8685();

    public class_640(com.mojang.authlib.GameProfile profile) { this.profile = profile; }

    /** getSkinTextures */ public class_8685 method_52810() { return skin; }
}
