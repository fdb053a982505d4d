/*
 * Keeps a shared list of every EMI recipe passed to seen and answers whether each one should be
 * removed because an output is locked; that list is later used to rebuild EMI's recipe index.
 * begin clears the list before a fresh round of seen calls. The list is guarded by synchronizing
 * on itself, because seen and liveUpdate can run on different threads. liveUpdate filters the
 * recorded recipes, locates EMI's manager and its category structures by reflection, builds a
 * replacement off-thread and assigns it back on the client thread, reporting true only after that
 * assignment succeeds.
 */
package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.client.ClientLocks;
import com.mojang.logging.LogUtils;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.class_2960;

import org.slf4j.Logger;

public final class EmiBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds every recipe offered to seen since the last begin, including the removed ones;
     * liveUpdate rebuilds from this list, not from EMI's current index.
     */
    private static final List<EmiRecipe> ALL = new ArrayList<>();

    private EmiBridge() {
    }

    static void begin() {
        synchronized (ALL) {
            ALL.clear();
        }
    }

    /**
     * Records the recipe before answering, so a recipe removed now can come back after a later
     * unlock; returning true asks for removal.
     */
    static boolean seen(EmiRecipe recipe) {
        synchronized (ALL) {
            ALL.add(recipe);
        }
        return lockedOutput(recipe);
    }

    private static boolean lockedOutput(EmiRecipe recipe) {
        // Any single locked output hides the recipe, and a recipe with no outputs is never hidden
        // here.
        for (EmiStack out : recipe.getOutputs()) {
            if (ClientLocks.isRecipeLocked(out.getItemStack()))
                return true;
        }
        return false;
    }

    /**
     * Rebuild and swap in EMI's recipe index so an unlock takes effect for this session. Builds
     * the new manager off-thread and swaps it in on the client thread via {@code main}; the
     * outcome is reported through {@code done}.
     */
    public static void liveUpdate(Set<class_2960> hidden, Executor main, Consumer<Boolean> done) {
        try {
            List<EmiRecipe> all;
            synchronized (ALL) {
                // Copies under the lock so the filtering below works on a snapshot that concurrent
                // seen or begin calls cannot change.
                all = new ArrayList<>(ALL);
            }
            // An empty list, for example when seen was never called, leaves nothing to rebuild
            // from.
            if (all.isEmpty()) {
                done.accept(false);
                return;
            }
            List<EmiRecipe> keep = new ArrayList<>(all.size());
            for (EmiRecipe r : all) {
                class_2960 id = r.getId();
                // A recipe is dropped if its id is in hidden or if any output is still locked; a
                // recipe with a null id can only be dropped by the output check.
                if ((id != null && hidden.contains(id)) || lockedOutput(r)) continue;
                keep.add(r);
            }
            Class<?> rec = Class.forName("dev.emi.emi.registry.EmiRecipes");
            // getField finds only a public field; a missing field throws and lands in the outer
            // catch, which reports false.
            java.lang.reflect.Field mf = rec.getField("manager");
            Object old = mf.get(null);
            if (old == null) {
                done.accept(false);
                return;
            }
            Object cats = find(rec, old, List.class, EmiRecipeCategory.class);
            Object ws = find(rec, old, Map.class, EmiRecipeCategory.class);
            java.lang.reflect.Constructor<?> ctor = null;
            // Looks for a (List, Map, List, boolean) constructor; if several match, the last one
            // scanned is used.
            for (java.lang.reflect.Constructor<?> c : old.getClass().getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 4 && p[0] == List.class && p[1] == Map.class && p[2] == List.class && p[3] == boolean.class)
                    ctor = c;
            }
            // The new manager is built off-thread into fresh objects; only the final field
            // assignment, done back on the client thread, touches the live index.
            if (cats == null || ws == null || ctor == null || Modifier.isFinal(mf.getModifiers())) {
                done.accept(false);
                return;
            }
            java.lang.reflect.Constructor<?> fc = ctor;
            ctor.setAccessible(true);
            // The build runs asynchronously, and a build failure becomes null so the client-thread
            // step still reports false.
            java.util.concurrent.CompletableFuture
                    .supplyAsync(() -> {
                        try {
                            return fc.newInstance(cats, ws, keep, true);
                        } catch (Throwable t) {
                            LOGGER.debug("EMI live update (build) failed: {}", String.valueOf(t));
                            return null;
                        }
                    })
                    .thenAccept(mgr -> main.execute(() -> {
                        try {
                            if (mgr == null) {
                                done.accept(false);
                                return;
                            }
                            // Assigning the static field makes later EMI lookups see the filtered
                            // index.
                            mf.set(null, mgr);
                            done.accept(true);
                        } catch (Throwable t) {
                            LOGGER.debug("EMI live update (swap) failed: {}", String.valueOf(t));
                            done.accept(false);
                        }
                    }));
        } catch (Throwable t) {
            // Synchronous failures, such as a missing class or field or a refused access, end
            // here, so done still receives false.
            LOGGER.debug("EMI live update failed: {}", String.valueOf(t));
            done.accept(false);
        }
    }
    
    /**
     * Finds the first non-null field value, static on {@code rec} or instance on {@code manager},
     * whose type is {@code raw} with {@code arg} as its first type argument (for maps, with a
     * parameterized value type).
     */
    private static Object find(Class<?> rec, Object manager, Class<?> raw, Class<?> arg) {
        // Searches the static fields of rec first, then the instance fields of the manager's
        // class. The staticness test skips any field that does not match its source, where a null
        // instance means static.
        for (Object[] src : new Object[][] {
                { rec, null },
                { manager.getClass(), manager } }) {
            for (java.lang.reflect.Field f : ((Class<?>) src[0]).getDeclaredFields()) {
                if (!raw.isAssignableFrom(f.getType()) || ((src[1] == null) != Modifier.isStatic(f.getModifiers())))
                    continue;
                java.lang.reflect.Type g = f.getGenericType();
                if (!(g instanceof java.lang.reflect.ParameterizedType pt) || pt.getActualTypeArguments().length == 0)
                    continue;
                java.lang.reflect.Type a = pt.getActualTypeArguments()[0];
                // Type arguments are compared to arg by identity, so only a field declared with
                // exactly that class matches, not a subtype or a wildcard.
                if (raw == List.class && a != arg)
                    continue;
                if (raw == Map.class && (a != arg || pt.getActualTypeArguments().length != 2
                        || !(pt.getActualTypeArguments()[1] instanceof java.lang.reflect.ParameterizedType)))
                    continue;
                // A field that is inaccessible or fails to read is skipped silently, and the
                // search moves on to the next field.
                try {
                    f.setAccessible(true);
                    Object v = f.get(src[1]);
                    if (v != null)
                        return v;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }
}
