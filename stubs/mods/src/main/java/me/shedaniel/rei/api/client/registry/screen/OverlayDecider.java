package me.shedaniel.rei.api.client.registry.screen;

import net.minecraft.class_1269;
import net.minecraft.class_437;

/** Stand-in for REI's OverlayDecider: decides whether REI's overlay shows on a screen class. */
public interface OverlayDecider {
    /** Whether this decider handles the screen class (REI's spelling). */
    <R extends class_437> boolean isHandingScreen(Class<R> screen);

    /** A failing result turns the overlay off; pass leaves the decision to others. */
    default class_1269 shouldScreenBeOverlaid(Class<?> screen) {
        return class_1269.field_5811;
    }

    /** Higher priorities are asked first. */
    default double getPriority() {
        return 0.0;
    }
}
