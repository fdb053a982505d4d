package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for Forge's EventBus: listeners run by priority, then in the order they were added. */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Class<?> filter, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, null, cast(consumer)));
    }

    @Override
    public <T extends GenericEvent<?>> void addGenericListener(Class<?> filter, EventPriority priority, boolean receiveCancelled,
            Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, filter, cast(consumer)));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> now;
        synchronized (listeners) {
            now = List.copyOf(listeners);
        }
        for (Listener l : now)
            if (l.type.isInstance(event) && (l.filter == null || ((GenericEvent<?>) event).getGenericType() == l.filter)
                    && (l.receiveCancelled || !event.isCanceled()))
                l.consumer.accept(event);
        return event.isCanceled();
    }

    private void add(Listener l) {
        synchronized (listeners) {
            listeners.add(l);
            listeners.sort(Comparator.comparing(Listener::priority));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Consumer<Event> cast(Consumer<T> c) {
        return (Consumer<Event>) c;
    }
}
