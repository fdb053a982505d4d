package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's ClientPlayerNetworkEvent: the client's player joins or leaves a server. */
public class ClientPlayerNetworkEvent extends Event {
    /** The client left the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
