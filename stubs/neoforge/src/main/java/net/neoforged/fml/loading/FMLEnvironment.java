package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in for NeoForge's FMLEnvironment: the physical side, set by the host. */
public final class FMLEnvironment {
    /**
     * Mutable, unlike NeoForge.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
