package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_2960;

/** Stand-in for JEI's IModPlugin. */
public interface IModPlugin {
    /** The plugin's unique id. */
    class_2960 getPluginUid();

    /** Registers screen handlers. */
    default void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }

    /** The runtime is ready. */
    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    }

    /** The runtime is gone (world left). */
    default void onRuntimeUnavailable() {
    }
}
