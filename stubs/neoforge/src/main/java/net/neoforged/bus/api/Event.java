package net.neoforged.bus.api;

/** Stand-in for NeoForge's bus Event: something posted on a bus; those that are {@link ICancellableEvent}s can be cancelled. */
public abstract class Event {
    boolean canceled;
}
