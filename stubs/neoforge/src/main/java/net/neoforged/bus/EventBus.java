package net.neoforged.bus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

/**
 * Stand-in for NeoForge's event bus: listeners run by priority, then in the order they were added, skipping
 * cancelled events. A listener takes the events its lambda's parameter type takes: the real bus reads that type
 * from the lambda; here it is found by the cast the lambda makes on an event it does not take, which throws
 * before its body runs (the event class is then remembered as not taken).
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, Consumer<Event> consumer, Set<Class<?>> refused) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        listeners.add(new Listener(priority, (Consumer<Event>) listener, new HashSet<>()));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> now;
        synchronized (this) {
            now = List.copyOf(listeners);
        }
        for (Listener l : now) {
            // Unlike NeoForge, no listener can ask to receive cancelled events.
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (l.refused.contains(event.getClass())) continue;
            try {
                l.consumer.accept(event);
            } catch (ClassCastException e) {
                // The lambda's own cast fails in its hidden frame, so the first frame shown is this method.
                StackTraceElement top = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
                if (top == null || !top.getClassName().equals(EventBus.class.getName()) && !top.getClassName().contains("$$Lambda")) throw e;
                l.refused.add(event.getClass());
            }
        }
        return event;
    }
}
