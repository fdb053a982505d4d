/*
 * Hooks the theme into client resource reloads. One Theme is created when register() runs, and a
 * synchronous listener identified by Cyanotype.id("theme") forwards every reload's resource
 * manager to that same instance.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.client.Theme;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

final class FabricReloadListeners {

    private FabricReloadListeners() {}

    /** Registers a client-resource reload listener that reloads the theme. */
    static void register() {
        // Built once outside the listener, so every reload refreshes the same Theme rather than a
        // new one.
        Theme theme = new Theme();
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return Cyanotype.id("theme");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        theme.method_14491(manager);
                    }
                });
    }
}
