package me.shedaniel.rei.api.client.registry.display;

import me.shedaniel.rei.api.common.display.Display;

/** Stand-in for REI's DisplayCategory: the category a display is shown in. */
public interface DisplayCategory<T extends Display> {
}
