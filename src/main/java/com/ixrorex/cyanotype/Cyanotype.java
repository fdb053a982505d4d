package com.ixrorex.cyanotype;

import com.ixrorex.cyanotype.registry.ModRegistry;

import net.minecraft.class_2960;

/**
 * Shared entry point for the loader inits: migrates the pre-rename config
 * files and registers everything of the mod.
 */
public final class Cyanotype {

    public static final String MODID = "cyanotype";

    private Cyanotype() {
    }

    /**
     * Migrates old config files, then registers the mod's content.
     */
    public static void init() {
        // Runs before registration, so the files already carry the new names when anything loads
        // config from disk.
        Migration.config();
        ModRegistry.init();
    }

    public static class_2960 id(String path) {
            // Every id lives in the cyanotype namespace.
            return class_2960.method_60655(MODID, path);
    }
}
