package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's EventBus Event: something posted on a bus; {@link Cancelable} ones can be cancelled. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!getClass().isAnnotationPresent(Cancelable.class))
            throw new UnsupportedOperationException("Cannot cancel " + getClass().getName());
        canceled = cancel;
    }
}
