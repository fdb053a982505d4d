package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.client.RecipeHider;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;

/**
 * REI support by reload: when a hidden recipe comes back, REI's plugins are
 * reloaded shortly afterwards, through reflection, on a client tick.
 */
public final class ReiBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean attached = false;
    /**
     * Ids removed at the last check; a reload is due only when one of them leaves the removed set.
     */
    private static Set<class_2960> seen = new HashSet<>();

    // Wall-clock time in milliseconds of a pending reload, or 0 when none.
    private static long reloadAt = 0L;
    private static boolean failed = false;

    private ReiBridge() {}

    /**
     * The baseline is reset on every call, but listeners are only registered once.
     */
    public static void attach() {
        // Baseline of the currently removed recipes.
        seen = new HashSet<>(RecipeHider.removed().keySet());
        if (attached) return;
        attached = true;
        RecipeHider.addListener(ReiBridge::onChanged);
        RecipeHider.addTickListener(ReiBridge::onTick);
    }

    /**
     * Schedules a reload when a previously removed recipe is no longer removed.
     */
    private static void onChanged() {
        Set<class_2960> now = RecipeHider.removed().keySet();
        boolean restored = false;
        for (class_2960 id : seen) if (!now.contains(id)) { restored = true; break; }
        seen = new HashSet<>(now);
        // Each restore pushes the reload 600 ms further, so bursts of changes produce one reload
        // after the last.
        if (restored) reloadAt = System.currentTimeMillis() + 600L;
    }

    /**
     * Runs a due reload while a world is loaded; gives up for good once the
     * reload method is missing or fails.
     */
    private static void onTick() {
        if (reloadAt == 0L || failed || System.currentTimeMillis() < reloadAt) return;
        reloadAt = 0L;
        // The pending reload is dropped, not postponed, when no world is loaded.
        if (class_310.method_1551().field_1687 == null) return;
        try {
            Class<?> c = Class.forName("me.shedaniel.rei.RoughlyEnoughItemsCoreClient");
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals("reloadPlugins") && m.getParameterCount() == 2
                        && Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    // Both arguments are passed as null.
                    m.invoke(null, null, null);
                    return;
                }
            failed = true;
            LOGGER.debug("REI reload method not found");
        } catch (Throwable t) {
            failed = true;
            LOGGER.debug("REI reload failed: {}", String.valueOf(t));
        }
    }
}
