package me.shedaniel.rei.api.client.registry.display;

import me.shedaniel.rei.api.client.registry.display.visibility.DisplayVisibilityPredicate;

/** Stand-in for REI's DisplayRegistry. */
public interface DisplayRegistry {
    /** Adds a predicate that may hide displays. */
    void registerVisibilityPredicate(DisplayVisibilityPredicate predicate);
}
