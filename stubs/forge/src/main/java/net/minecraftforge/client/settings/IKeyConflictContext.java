package net.minecraftforge.client.settings;

/** Stand-in for Forge's IKeyConflictContext: where a key mapping is active (the glue only passes one along). */
public interface IKeyConflictContext {
}
