package net.minecraft;

/** Stand-in for Minecraft's server/ServerInfo. */
public interface class_8599 {
    /** getCurrentPlayerCount */ int method_3788();
}
