package net.neoforged.bus.api;

/** Stand-in for NeoForge's EventPriority: listeners run from HIGHEST to LOWEST. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
