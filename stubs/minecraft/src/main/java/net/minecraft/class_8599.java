package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_8599 {
    /** getCurrentPlayerCount */ default int method_3788() { return 0; }
}
