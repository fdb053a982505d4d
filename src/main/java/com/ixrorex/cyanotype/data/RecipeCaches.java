package com.ixrorex.cyanotype.data;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1863;

import org.slf4j.Logger;

/**
 * Invalidates the recipe lookup caches kept by the recipe manager.
 *
 * <p>The caches are found by reflection as non-static {@link Map} fields whose
 * names start with {@code cachedRecipeList} (case-insensitive), searched across
 * the manager's class hierarchy. The first successful clearing is logged once.
 */
public final class RecipeCaches {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set after the first call that clears at least one map, and never reset.
     */
    private static boolean reported = false;

    private RecipeCaches() {
    }

    /**
     * Clears every cached recipe list map on the given manager.
     *
     * @param recipeManager the recipe manager
     */
    public static void invalidate(class_1863 recipeManager) {
        int cleared = 0;
        // Walks from the runtime class up to, but not including, Object, so subclass and
        // superclass fields both count.
        for (Class<?> type = recipeManager.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                // Lower-casing with Locale.ROOT keeps the prefix match independent of the default
                // locale.
                if (!field.getName().toLowerCase(Locale.ROOT).startsWith("cachedrecipelist")) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(recipeManager);
                    if (value instanceof Map<?, ?> map) {
                        // Locks on the map itself, so this is atomic only against other code that
                        // also synchronizes on the same map instance.
                        synchronized (map) {
                            map.clear();
                        }
                        cleared++;
                    }
                } catch (Throwable t) {
                    LOGGER.debug("Could not clear recipe cache {}: {}", field.getName(), t.toString());
                }
            }
        }
        if (cleared > 0 && !reported) {
            reported = true;
            LOGGER.info("Recipe locks: cleared {} cached recipe list map(s) of {} after changing recipes", cleared, recipeManager.getClass().getName());
        }
    }
}
