package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.RecipeCaches;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.class_1863;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8786;

import org.slf4j.Logger;

/**
 * Removes server-hidden recipes from the client's recipe manager, restores
 * recipes that are no longer hidden, and keeps EMI in step through a live
 * update or a full reload.
 */
public final class RecipeHider {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RecipeHider() {}

    private static final java.util.List<Runnable> TICKS = new java.util.ArrayList<>();

    /** Extra work run at the start of every client tick. */
    public static void addTickListener(Runnable r) {
        TICKS.add(r);
    }

    /** Recipe ids the server says this client must not see. */
    private static final Set<class_2960> HIDDEN = new HashSet<>();

    /** Forgets all hiding and viewer state when leaving the server. */
    public static void onLogout() {
        HIDDEN.clear();
        HIDE_REMOVED.clear();
        lastSize = -1;
        emiReloadAt = 0L;
        emiPending = false;
        emiLoaded = null;
        liveAt = 0L;
        liveBusy = false;
        liveFailed = false;
        loadedHidden = new HashSet<>();
    }

    public static void onTick() {
        for (Runnable r : TICKS) {
            r.run();
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_1562() == null) {
            return;
        }
        // A live update runs only when its result can be used: it is not already in flight, it has
        // not failed since the last full load, EMI has loaded once, and no id was un-hidden since
        // then. Un-hiding needs the full reload.
        if (emiPending && !liveBusy && !liveFailed && emiLoaded != null && ClientConfig.get(ClientConfig.EMI_LIVE) && HIDDEN.containsAll(loadedHidden)
                && Platform.isModLoaded("emi") && !(emiLoaded.equals(signature()))) {
            // A zero deadline means no debounce is running. The first tick sets it, and a later
            // tick fires it.
            if (liveAt == 0) {
                liveAt = System.currentTimeMillis() + 300; // brief debounce: fold a burst into one update
            } else if (System.currentTimeMillis() >= liveAt) {
                liveAt = 0;
                liveEmi();
            }
        }
        // EMI doesn't refresh on its own; reload it once the effective recipe set
        // has changed. Deferred while the research screen is open and during
        // world join.
        if (emiPending) {
            if (ClientConfig.get(ClientConfig.EMI_RELOAD) && (emiLoaded == null || !emiLoaded.equals(signature()))) {
                if (client.field_1755 instanceof ResearchScreen) {
                    emiReloadAt = 0L; // wait for the screen to close
                } else if (emiLoaded == null && client.field_1724.field_6012 < 400) {
                    emiReloadAt = 0L; // during world join
                } else if (emiReloadAt == 0L) {
                    emiReloadAt = System.currentTimeMillis() + 600; // let the locks burst settle, then reload once
                } else if (System.currentTimeMillis() >= emiReloadAt) {
                    // Cleared before the reload, so a lock change during the reload marks EMI
                    // stale again.
                    emiPending = false;
                    emiReloadAt = 0L;
                    reloadEmi();
                }
            } else if (liveAt == 0L && !liveBusy) {
                // Nothing to do, either it's already current or reloads are off, and no live update
                // is pending.
                emiPending = false;
            }
        }
        // Once a second, while anything is hidden or removed, re-apply the hiding
        // when the recipe count shows the manager was replaced.
        if ((client.field_1724.field_6012 % 20) != 11) {
            return;
        }
        if (HIDDEN.isEmpty() && HIDE_REMOVED.isEmpty()) {
            return;
        }
        // Only the recipe count is compared. A replacement with the same number of recipes is not
        // detected here.
        if (client.method_1562().method_2877().method_8126().size() != lastSize) {
            reconcile();
        }
    }

    /** Recipes taken out of the manager, kept so they can be restored. */
    private static final Map<class_2960, class_8786<?>> HIDE_REMOVED = new LinkedHashMap<>();
    private static final java.util.List<Runnable> LISTENERS = new java.util.ArrayList<>();
    /** Recipe count after the last reconcile; a different count means the
     *  manager was replaced. */
    private static int lastSize = -1;

    /** Debounce deadline for the EMI reload. */
    private static long emiReloadAt = 0L;
    /** True while EMI may not match the current recipe set. */
    private static boolean emiPending = false;
    /** Signature of what EMI last loaded. */
    private static String emiLoaded = null;

    /**
     * A cheap signature of the client state a recipe-viewer cache depends on:
     * the synced locks and the hidden set. Same signature → no rebuild.
     */
    private static String signature() {
        // Size and hashCode stand in for the full set. Two different sets that agree on both would
        // count as the same.
        return ClientLocks.recipeSignature() + "#" + HIDDEN.size() + "#" + HIDDEN.hashCode();
    }

    /**
     * Marks EMI as possibly stale after a lock change, once in-world;
     * {@link #onTick()} updates it when the signature has changed.
     */
    public static void onLocksChanged() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        emiPending = true;
    }

    /** Records the signature EMI was just rebuilt for, so the tick can tell
     *  whether it's still current. */
    public static void markEmiLoaded() {
        emiLoaded = signature();
        loadedHidden = new HashSet<>(HIDDEN);
        liveFailed = false;
    }

    // Live EMI path: apply a hidden-recipe set without the full reload. The bridge
    // holds every EMI reference; looked up reflectively and try-caught so any
    // failure just leaves the reload path in charge.
    private static long liveAt = 0;
    private static boolean liveBusy = false; // EMI's async update is in flight
    private static boolean liveFailed = false; // live didn't take → reload instead
    /** The hidden set EMI last loaded; live updates run only while it is still
     *  fully contained in the current hidden set. */
    private static Set<class_2960> loadedHidden = new HashSet<>();

    private static void liveEmi() {
        liveBusy = true;
        // The signature is captured before the async call. The callback clears emiPending only if
        // nothing has changed since then.
        final String sig = signature();
        final Set<class_2960> applied = new HashSet<>(HIDDEN);
        try {
            // Looked up by name, so this class loads without EMI. Any failure falls back to the
            // reload path.
            Class.forName("com.ixrorex.cyanotype.compat.EmiBridge")
                    .getMethod("liveUpdate", Set.class, Executor.class, Consumer.class)
                    .invoke(null, new HashSet<>(applied), class_310.method_1551(),
                            (Consumer<Boolean>) ok -> {
                                liveBusy = false;
                                if (ok) {
                                    emiLoaded = sig;
                                    loadedHidden = applied;
                                    if (sig.equals(signature())) {
                                        emiPending = false;
                                    }
                                } else {
                                    liveFailed = true; // a later change will reload instead
                                    LOGGER.info("EMI could not be updated live; using the reload instead.");
                                }
                            });
        } catch (Throwable t) {
            liveBusy = false;
            liveFailed = true;
            LOGGER.info("EMI live update unavailable ({}); using the reload instead.", String.valueOf(t));
        }
    }

    /**
     * Strips hidden recipes from the live manager and puts back removed ones
     * that are no longer hidden. When anything changed, the manager and the
     * recipe book are re-fed, EMI is marked stale and the listeners are notified.
     */
    private static void reconcile() {
        class_310 client = class_310.method_1551();
        class_634 connection = client.method_1562();
        if (connection == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        class_1863 manager = connection.method_2877();
        Map<class_2960, class_8786<?>> byId = new LinkedHashMap<>();
        for (class_8786<?> holder : manager.method_8126()) {
            byId.put(holder.comp_1932(), holder);
        }
        boolean changed = false;
        Iterator<Map.Entry<class_2960, class_8786<?>>> it = HIDE_REMOVED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_2960, class_8786<?>> entry = it.next();
            // The recipe is back in the manager, so the manager's version is kept and the stored
            // copy is dropped.
            if (byId.containsKey(entry.getKey())) {
                // The manager has it again on its own; forget our copy.
                it.remove();
                continue;
            }
            if (!HIDDEN.contains(entry.getKey())) {
                byId.put(entry.getKey(), entry.getValue());
                it.remove();
                changed = true;
            }
        }
        // Recipes are stripped after restores, so an id hidden again in the same pass does not
        // come back.
        for (class_2960 id : HIDDEN) {
            class_8786<?> holder = byId.remove(id);
            if (holder != null) {
                HIDE_REMOVED.put(id, holder);
                changed = true;
            }
        }
        if (changed) {
            // The manager and the recipe book are re-fed only when something changed, because both
            // are rebuilt in full.
            manager.method_20702(byId.values());
            RecipeCaches.invalidate(manager);
            client.field_1724.method_3130().method_1401(manager.method_8126(), client.field_1687.method_30349());
            emiPending = true;
        }
        // lastSize is updated even with no change, so onTick does not run reconcile again for the
        // same count.
        lastSize = manager.method_8126().size();
        if (changed) {
            // A copy is iterated, so a listener can remove itself while running. A failing
            // listener does not stop the rest.
            for (Runnable r : new ArrayList<>(LISTENERS)) {
                try {
                    r.run();
                } catch (Throwable t) {
                    LOGGER.debug("Recipe viewer refresh failed: {}", t.getMessage());
                }
            }
        }
    }

    /** Triggers EMI's full reload reflectively, if EMI is loaded. */
    private static void reloadEmi() {
        if (!Platform.isModLoaded("emi")) {
            return;
        }
        try {
            Class.forName("dev.emi.emi.runtime.EmiReloadManager").getMethod("reload").invoke(null);
        } catch (Throwable t) {
            LOGGER.debug("EMI reload failed: {}", t.getMessage());
        }
    }

    public static java.util.Map<class_2960, class_8786<?>> removed() {
        return java.util.Collections.unmodifiableMap(HIDE_REMOVED);
    }

    public static void addListener(Runnable r) {
        LISTENERS.add(r);
    }

    public static void removeListener(Runnable r) {
        LISTENERS.remove(r);
    }

    /**
     * Replaces the hidden set with the one sent by the server and applies it.
     */
    public static void onHidden(java.util.List<class_2960> ids) {
        HIDDEN.clear();
        HIDDEN.addAll(ids);
        // The set is replaced, not merged, so ids the server no longer sends are restored by this
        // reconcile.
        reconcile();
    }

}
