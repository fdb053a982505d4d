/*
 * Only AFTER_INIT and per-screen render events exist here; Fabric API's ScreenEvents also has
 * BEFORE_INIT, remove and tick events.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Stand-in for Fabric API's ScreenEvents: after-init, and per-screen render events. */
public final class ScreenEvents {
    private static final Map<class_437, Event<BeforeRender>> BEFORE_RENDER = new WeakHashMap<>();
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {}

    /** Each (re)init starts the screen's own events afresh, then runs the listeners. */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            ls -> (client, screen, w, h) -> {
                BEFORE_RENDER.remove(screen);
                AFTER_RENDER.remove(screen);
                ScreenKeyboardEvents.forget(screen);
                for (AfterInit l : ls) l.afterInit(client, screen, w, h);
            });

    public static Event<BeforeRender> beforeRender(class_437 screen) {
        return BEFORE_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeRender.class,
                ls -> (sc, g, mx, my, dt) -> { for (BeforeRender l : ls) l.beforeRender(sc, g, mx, my, dt); }));
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterRender.class,
                ls -> (sc, g, mx, my, dt) -> { for (AfterRender l : ls) l.afterRender(sc, g, mx, my, dt); }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeRender {
        void beforeRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
