package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

/** Stand-in for Fabric API's Event: listeners grouped in ordered phases, all called through one invoker. */
public final class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<class_2960> phases = new ArrayList<>();
    private final List<class_2960[]> orderings = new ArrayList<>();
    private final Map<class_2960, List<T>> listeners = new HashMap<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        phases.add(DEFAULT_PHASE);
        rebuild();
    }

    /** Calls every registered listener, phase by phase. */
    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    /**
     * A null phase or listener is accepted here; Fabric API throws NullPointerException.
     */
    public void register(class_2960 phase, T listener) {
        if (!phases.contains(phase)) phases.add(phase);
        listeners.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Makes listeners of phase first run before those of phase second. */
    public void addPhaseOrdering(class_2960 first, class_2960 second) {
        // Ordering a phase before itself is accepted; Fabric API throws IllegalArgumentException.
        if (!phases.contains(first)) phases.add(first);
        if (!phases.contains(second)) phases.add(second);
        orderings.add(new class_2960[] {first, second});
        // Moves each phase in front of the phase it must precede until every ordering holds.
        for (int pass = 0, moved = 1; moved > 0 && pass <= phases.size() * phases.size(); pass++) {
            moved = 0;
            for (class_2960[] o : orderings) {
                if (phases.indexOf(o[0]) > phases.indexOf(o[1])) {
                    phases.remove(o[0]);
                    phases.add(phases.indexOf(o[1]), o[0]);
                    moved++;
                }
            }
        }
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        List<T> all = new ArrayList<>();
        for (class_2960 p : phases) all.addAll(listeners.getOrDefault(p, List.of()));
        invoker = invokerFactory.apply(all.toArray((T[]) Array.newInstance(type, 0)));
    }
}
