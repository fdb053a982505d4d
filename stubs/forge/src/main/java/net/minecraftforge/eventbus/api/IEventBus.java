package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's EventBus IEventBus: listeners by event type and priority, and posting. */
public interface IEventBus {
    /** The listener gets events of this type (and its subtypes); cancelled ones only when receiveCancelled. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** As addListener, for generic events about objects of exactly the filter type. */
    <T extends GenericEvent<?>> void addGenericListener(Class<?> genericClassFilter, EventPriority priority, boolean receiveCancelled,
            Class<T> eventType, Consumer<T> consumer);

    /** Runs the event's listeners; true when it ends cancelled. */
    boolean post(Event event);
}
