package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's player joins or leaves a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client left the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
