package net.fabricmc.api;

/** Stand-in for Fabric Loader's ModInitializer: the common entrypoint. */
public interface ModInitializer {
    void onInitialize();
}
