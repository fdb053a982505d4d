package net.minecraft;

/** Stand-in for Minecraft's network/NetworkSide: the direction a packet travels (Mojang's names, which only the NeoForge glue calls). */
public enum class_2598 {
    SERVERBOUND, CLIENTBOUND;

    public boolean isServerbound() { return this == SERVERBOUND; }

    public boolean isClientbound() { return this == CLIENTBOUND; }
}
