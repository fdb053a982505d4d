package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's client/session/Session: the signed-in player. */
public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    /** The player's name. */
    public String username() { return username; }
    /** getUuidOrNull */ public UUID method_44717() { return uuid; }
}
