package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_4013;

/** Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: a synchronous reloader with an id. */
public interface SimpleSynchronousResourceReloadListener extends class_4013 {
    class_2960 getFabricId();
}
