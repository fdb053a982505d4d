package com.ixrorex.cyanotype.platform;

import java.io.IOException;

import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

/**
 * Entry point for client-side platform services (key bindings, shaders). Loaded with {@link Services#load}
 * so each loader supplies its own implementation.
 */
public final class ClientPlatform
{
    private ClientPlatform()
    {
    }

    /**
     * Resolved once when the class is first used; if no implementation is found, that first use
     * fails.
     */
    private static final IClientPlatform IMPL = Services.load(IClientPlatform.class);

    /** @see IClientPlatform#keyMapping(String, boolean, class_3675.class_307, int, String) */
    public static class_304 keyMapping(final String name, final boolean canDisableInGui,
            final class_3675.class_307 type, final int defaultKey, final String category)
    {
        // Everything here simply forwards to the loader's implementation, which sets the key
        // binding's behavior.
        return IMPL.keyMapping(name, canDisableInGui, type, defaultKey, category);
    }

    /** @see IClientPlatform#shader */
    public static class_5944 shader(final class_5912 provider, final class_2960 id,
            final class_293 format) throws IOException
    {
        // IOException from the shader load passes straight up to the caller.
        return IMPL.shader(provider, id, format);
    }
}
