package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.client.ResearchScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_2960;

/**
 * JEI integration. Recipe hiding is handed to {@link JeiHider} while the runtime is available.
 */
@JeiPlugin
public class CyanotypeJeiPlugin implements IModPlugin {
    @Override
    public class_2960 getPluginUid() {
        // Plugin id under this mod's namespace.
        return Cyanotype.id("jei");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // No GUI properties for the research screen, so JEI shows no overlay on it.
        registration.addGuiScreenHandler(ResearchScreen.class, screen -> (IGuiProperties) null);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Hiding only works between these two callbacks.
        JeiHider.attach(jeiRuntime);
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiHider.detach();
    }
}
