package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Stand-in for NeoForge's IEventBus: listeners take the events of their parameter's type, by priority. */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    /** Runs the event's listeners and gives the event back. */
    <T extends Event> T post(T event);
}
