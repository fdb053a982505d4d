package net.fabricmc.loader.api.metadata;

/** Stand-in for Fabric Loader's ModMetadata: what fabric.mod.json says about a mod. */
public interface ModMetadata {
    String getName();
}
