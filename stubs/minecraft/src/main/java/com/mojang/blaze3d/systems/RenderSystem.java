package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

/** Stand-in for Mojang's blaze3d RenderSystem: render state calls that change nothing. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void setShader(Supplier<class_5944> program) { }
    public static void setShaderTexture(int unit, class_2960 texture) { }
    public static void enableBlend() { }
    public static void setShaderColor(float r, float g, float b, float a) { }
}
