package me.shedaniel.rei.api.client.registry.screen;

/** Stand-in for REI's ScreenRegistry. */
public interface ScreenRegistry {
    /** Adds an overlay decider. */
    void registerDecider(OverlayDecider decider);
}
