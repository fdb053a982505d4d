package dev.architectury.event;

/** Stand-in for Architectury's EventResult: an event listener's answer (one shared instance each). */
public final class EventResult {
    /**
     * Only these two answers exist here, and neither carries a value to read, unlike
     * Architectury's EventResult.
     */
    private static final EventResult PASS = new EventResult(), INTERRUPT_FALSE = new EventResult();

    private EventResult() {
    }

    /** Lets later listeners decide. */
    public static EventResult pass() {
        return PASS;
    }

    /** Stops evaluation with a false outcome. */
    public static EventResult interruptFalse() {
        return INTERRUPT_FALSE;
    }
}
