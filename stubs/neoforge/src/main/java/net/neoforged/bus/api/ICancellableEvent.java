package net.neoforged.bus.api;

/** Stand-in for NeoForge's ICancellableEvent: an event listeners can cancel; later listeners then skip it. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
