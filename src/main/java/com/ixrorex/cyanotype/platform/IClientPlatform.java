package com.ixrorex.cyanotype.platform;

import java.io.IOException;

import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

/**
 * Client-only platform services: key bindings and shaders. Kept separate from {@link IPlatform} so server
 * code stays free of client classes.
 *
 * <p>Each loader supplies its own implementation; {@link ClientPlatform} finds it with
 * {@link Services#load(Class)}.
 */
public interface IClientPlatform
{
    /**
     * Creates a key binding.
     */
    class_304 keyMapping(String name, boolean canDisableInGui, class_3675.class_307 type, int defaultKey, String category);

    /**
     * Loads a core shader.
     */
    class_5944 shader(class_5912 provider, class_2960 id, class_293 format) throws IOException;
}
