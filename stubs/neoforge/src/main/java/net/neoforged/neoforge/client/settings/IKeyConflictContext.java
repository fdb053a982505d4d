package net.neoforged.neoforge.client.settings;

/** Stand-in for NeoForge's IKeyConflictContext: where a key mapping is active (the glue only passes one along). */
public interface IKeyConflictContext {
}
