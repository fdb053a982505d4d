/*
 * Only allowKeyPress here; Fabric API also has before/after key press and release events.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

/** Stand-in for Fabric API's ScreenKeyboardEvents: per-screen key events; any false cancels the key press. */
public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {}

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class,
                ls -> (sc, key, scancode, mods) -> {
                    for (AllowKeyPress l : ls) if (!l.allowKeyPress(sc, key, scancode, mods)) return false;
                    return true;
                }));
    }

    static void forget(class_437 screen) {
        ALLOW_KEY_PRESS.remove(screen);
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
