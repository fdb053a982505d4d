package net.neoforged.neoforge.client.settings;

/** Stand-in for NeoForge's KeyConflictContext: keys active everywhere, or only while a screen is open. */
public enum KeyConflictContext implements IKeyConflictContext {
    /**
     * NeoForge also has IN_GAME and an isActive check.
     */
    UNIVERSAL, GUI
}
