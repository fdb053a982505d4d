package net.fabricmc.api;

/** Stand-in for Fabric Loader's EnvType: which physical side runs. */
public enum EnvType {
    CLIENT, SERVER
}
