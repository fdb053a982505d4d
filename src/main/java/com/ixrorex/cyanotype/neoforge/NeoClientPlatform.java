/*
 * NeoForge versions of the client services the shared code asks for: key mappings with a NeoForge
 * conflict context, and shader instances built from a resource provider.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.platform.IClientPlatform;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** NeoForge implementation of the client platform services. */
public final class NeoClientPlatform implements IClientPlatform {

    @Override
    public KeyMapping keyMapping(String name, boolean guiOnly, InputConstants.Type type,
                                 int code, String category) {
        // guiOnly selects the GUI context, where the key counts only while a screen is open;
        // otherwise it is UNIVERSAL and active everywhere.
        return new KeyMapping(name, guiOnly
                ? KeyConflictContext.GUI
                : KeyConflictContext.UNIVERSAL,
                type, code, category);
    }

    @Override
    public ShaderInstance shader(ResourceProvider provider, ResourceLocation id, VertexFormat format)
            throws IOException {
        // Any IOException from loading the shader passes straight to the caller.
        return new ShaderInstance(provider, id, format);
    }
}
