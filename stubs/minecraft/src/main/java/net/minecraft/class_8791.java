package net.minecraft;

/** Stand-in for Minecraft's network/packet/c2s/common/SyncedClientOptions: the client's language. */
public record class_8791(String comp_1951) {
}
