package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's RegisterClientReloadListenersEvent: mods add listeners run on each client resource reload. */
public class RegisterClientReloadListenersEvent extends Event {
    /** The listeners added, for the host's reload. */
    public final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }
}
