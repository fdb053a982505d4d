package net.neoforged.neoforgespi.language;

/** Stand-in for NeoForge's IModInfo: what a mod's neoforge.mods.toml says of it. */
public interface IModInfo {
    String getDisplayName();
}
