/*
 * Builds key mappings and shader instances with Forge's own classes for the shared client code.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.platform.IClientPlatform;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.client.settings.KeyConflictContext;

/** Forge implementation of {@link IClientPlatform}. */
public final class ForgeClientPlatform implements IClientPlatform {
    @Override
    public KeyMapping keyMapping(String name, boolean guiOnly, InputConstants.Type type, int code, String category) {
        // guiOnly selects the GUI conflict context, which is active only while a screen is open;
        // otherwise the mapping uses UNIVERSAL, which is active everywhere.
        return new KeyMapping(name, guiOnly ? KeyConflictContext.GUI : KeyConflictContext.UNIVERSAL, type, code, category);
    }

    @Override
    public ShaderInstance shader(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        // Errors from loading the shader are passed to the caller as IOException.
        return new ShaderInstance(provider, id, format);
    }
}
