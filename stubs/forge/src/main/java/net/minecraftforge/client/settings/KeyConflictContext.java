package net.minecraftforge.client.settings;

/** Stand-in for Forge's KeyConflictContext: keys active everywhere, or only while a screen is open. */
public enum KeyConflictContext implements IKeyConflictContext {
    /**
     * Forge also has IN_GAME.
     */
    UNIVERSAL, GUI
}
