package me.shedaniel.rei.api.client.registry.display.visibility;

import dev.architectury.event.EventResult;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.display.Display;

/** Stand-in for REI's DisplayVisibilityPredicate: decides whether a display is shown. */
public interface DisplayVisibilityPredicate {
    /** Pass, or interrupt with the visibility. */
    EventResult handleDisplay(DisplayCategory<?> category, Display display);

    /** Higher priorities are asked first. */
    default double getPriority() {
        return 0.0;
    }
}
