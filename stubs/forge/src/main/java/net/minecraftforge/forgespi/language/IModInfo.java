package net.minecraftforge.forgespi.language;

/** Stand-in for Forge's IModInfo: what mods.toml says about a mod. */
public interface IModInfo {
    String getDisplayName();
}
