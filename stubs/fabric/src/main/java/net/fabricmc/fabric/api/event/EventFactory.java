package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Stand-in for Fabric API's EventFactory: makes events whose invoker loops over a listener array. */
public final class EventFactory {
    private EventFactory() {}

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
