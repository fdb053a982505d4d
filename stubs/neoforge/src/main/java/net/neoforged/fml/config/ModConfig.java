package net.neoforged.fml.config;

/** Stand-in for NeoForge's ModConfig: here only its types, each a file config/&lt;modid&gt;-&lt;type&gt;.toml. */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
