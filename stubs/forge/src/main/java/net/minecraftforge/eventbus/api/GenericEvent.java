package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's EventBus GenericEvent: an event about objects of one type, which generic listeners filter on. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Class<T> getGenericType() {
        return type;
    }
}
