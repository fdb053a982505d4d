package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;

/** Stand-in for REI's REIClientPlugin: a client plugin REI calls while loading. */
public interface REIClientPlugin {
    /** Registers screen deciders. */
    default void registerScreens(ScreenRegistry registry) {
    }

    /** Registers displays and their visibility predicates. */
    default void registerDisplays(DisplayRegistry registry) {
    }
}
