package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.client.RecipeHider;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3956;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_8786;

import org.slf4j.Logger;

/**
 * Hides/unhides recipes in JEI to match {@link RecipeHider}. Removed recipes
 * are hidden by their entry and raw recipe; in addition, JEI is asked (through
 * reflection, a slice per client tick) for every recipe producing the same
 * output items, and those are hidden too. Each push is a diff against what
 * was hidden last.
 */
final class JeiHider {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Runnable LISTENER = JeiHider::apply;

    /** The removed recipes as of the last push. */
    private static final Map<class_2960, class_8786<?>> APPLIED = new HashMap<>();

    private static IJeiRuntime runtime;

    private static Map<class_2960, Object> categoryTypes;

    private JeiHider() {}

    /**
     * Clears all state from any earlier runtime before registering, so the first push diffs
     * against an empty set and hides everything currently removed.
     */
    static void attach(IJeiRuntime rt) {
        runtime = rt;
        categoryTypes = null;
        APPLIED.clear();
        PER_ITEM.clear();
        QUEUE.clear();
        ctx = null;
        hiddenNow = new HashMap<>();
        lookupBroken = false;
        // Follow later changes to the hidden set, then apply the current one.
        RecipeHider.addListener(LISTENER);
        apply();
    }

    /**
     * Drops state without unhiding anything in JEI; a later attach starts from an empty diff
     * again.
     */
    static void detach() {
        RecipeHider.removeListener(LISTENER);
        runtime = null;
        categoryTypes = null;
        PER_ITEM.clear();
        QUEUE.clear();
        ctx = null;
        APPLIED.clear();
        hiddenNow = new HashMap<>();
    }

    /** What we applied last, for the next diff. */
    private static Map<Object, Set<Object>> hiddenNow = new HashMap<>();

    // Set once the reflective output lookup fails; from then on recipes are
    // hidden by id only.
    private static boolean lookupBroken = false;

    /**
     * The recipes JEI reported per output item. Together with the id-matched
     * recipes they are what gets hidden.
     */
    private static final Map<class_2960, Map<Object, Set<Object>>> PER_ITEM = new HashMap<>();
    private static final ArrayDeque<class_2960> QUEUE = new ArrayDeque<>();
    private static Map<Object, Set<Object>> idWant = new HashMap<>();
    private static Set<class_2960> wantedItems = new HashSet<>();
    /**
     * Built lazily on the first tick with queued work and kept until attach or detach resets it.
     */
    private static OutCtx ctx;
    /**
     * Never reset, so the tick listener is added at most once for the life of the class.
     */
    private static boolean tickHooked = false;

    // Time budget per tick for the output lookups.
    private static final long SLICE_NANOS = 10_000_000L;

    /**
     * Collect the removed recipes by JEI type and their output items, queue the
     * output lookups that are not done yet, and push the current state with
     * {@link #finish()}.
     */
    private static void apply() {
        IJeiRuntime rt = runtime;
        if (rt == null) return;
        Map<class_2960, class_8786<?>> now = RecipeHider.removed();

        Map<Object, Set<Object>> want = new HashMap<>();
        Set<class_2960> items = new LinkedHashSet<>();
        // Output items need registry access from the client world; with no world loaded only the
        // id-based hide applies.
        class_5455 ra = class_310.method_1551().field_1687 == null ? null : class_310.method_1551().field_1687.method_30349();
        for (class_8786<?> h : now.values()) {
            Object type = jeiType(h.comp_1933().method_17716());
            if (type != null) {
                add(want, type, h);
                // Hide the raw recipe as well as its entry.
                add(want, type, h.comp_1933());
            }
            if (ra != null) {
                try {
                    class_1799 out = h.comp_1933().method_8110(ra);
                    if (out != null && !out.method_7960()) {
                        items.add(class_7923.field_41178.method_10221(out.method_7909()));
                    }
                } catch (Throwable ignored) {
                    // Unresolvable; the id-hide covers it.
                }
            }
        }
        idWant = want;
        wantedItems = items;
        // Drop the results for outputs that are no longer wanted.
        PER_ITEM.keySet().retainAll(items);
        if (!lookupBroken) {
            // The queue is rebuilt from scratch, dropping items queued for an earlier hidden set.
            QUEUE.clear();
            for (class_2960 id : items) if (!PER_ITEM.containsKey(id)) QUEUE.add(id);
            if (!tickHooked) {
                // Registered once; the tick handler reads the current runtime.
                tickHooked = true;
                RecipeHider.addTickListener(JeiHider::onTick);
            }
        }
        // Pushes the id-based part at once; output-based results join later when the queue drains
        // in onTick.
        finish();
    }

    private static void onTick() {
        IJeiRuntime rt = runtime;
        if (rt == null) return;
        if (QUEUE.isEmpty() || lookupBroken) return;
        try {
            // Retried while empty, since JEI may not have listed its categories on an earlier
            // attempt.
            if (categoryTypes == null || categoryTypes.isEmpty()) categoryTypes = readCategories();
            if (ctx == null) ctx = new OutCtx(rt);
            long end = System.nanoTime() + SLICE_NANOS;
            // At least one lookup runs per tick as the deadline is checked before each poll, and
            // one slow lookup can overrun the slice.
            while (!QUEUE.isEmpty() && System.nanoTime() < end) {
                class_2960 id = QUEUE.poll();
                // An item dequeued after it stopped being wanted is skipped, so PER_ITEM holds
                // only current outputs.
                if (wantedItems.contains(id)) PER_ITEM.put(id, ctx.lookup(id, categoryTypes.values()));
            }
        } catch (Throwable t) {
            // Any failure outside a single category disables output lookups for this runtime until
            // attach resets the flag.
            lookupBroken = true;
            QUEUE.clear();
            LOGGER.info("JEI output lookup unavailable ({}); recipes are hidden by id only.", String.valueOf(t));
        }
        // Pushes only once the whole queue is done, so partial results never reach JEI and each
        // push is one full diff.
        if (QUEUE.isEmpty()) finish();
    }

    /**
     * Reconcile JEI against the whole wanted set in one push: hide what is
     * wanted but not yet hidden, and unhide what was hidden but is no longer
     * wanted.
     */
    private static void finish() {
        IJeiRuntime rt = runtime;
        if (rt == null) return;
        Map<Object, Set<Object>> want = new HashMap<>();
        // Copies into fresh sets so merging PER_ITEM entries never changes idWant.
        for (var e : idWant.entrySet()) want.computeIfAbsent(e.getKey(), k -> new HashSet<>()).addAll(e.getValue());
        for (Map<Object, Set<Object>> m : PER_ITEM.values())
            for (var e : m.entrySet()) want.computeIfAbsent(e.getKey(), k -> new HashSet<>()).addAll(e.getValue());

        Map<Object, Set<Object>> hide = new HashMap<>(), show = new HashMap<>();
        for (var e : want.entrySet()) {
            Set<Object> was = hiddenNow.getOrDefault(e.getKey(), Set.of());
            for (Object o : e.getValue()) if (!was.contains(o)) add(hide, e.getKey(), o);
        }
        for (var e : hiddenNow.entrySet()) for (Object o : e.getValue())
            if (!want.getOrDefault(e.getKey(), Set.of()).contains(o)) add(show, e.getKey(), o);

        // Hide is pushed before unhide; a recipe is never in both maps since each is built against
        // the same want and hiddenNow.
        push(rt.getRecipeManager(), hide, true);
        push(rt.getRecipeManager(), show, false);
        // Recorded even when a push call failed, so a failed hide is not retried by the next diff.
        hiddenNow = want;
        APPLIED.clear();
        APPLIED.putAll(RecipeHider.removed());
    }

    private static void add(Map<Object, Set<Object>> into, Object type, Object recipe) {
        into.computeIfAbsent(type, k -> new HashSet<>()).add(recipe);
    }

    /**
     * Reflective access to JEI's recipe lookup, limited to an output focus.
     */
    private static final class OutCtx {
        final IRecipeManager mgr;
        final Object factory, role, itemType;
        final Method createFocus, createLookup, limit, includeHidden, get;

        OutCtx(IJeiRuntime rt) throws Exception {
            Class<?> helpersC = Class.forName("mezz.jei.api.helpers.IJeiHelpers");
            Class<?> factoryC = Class.forName("mezz.jei.api.recipe.IFocusFactory");
            Class<?> roleC = Class.forName("mezz.jei.api.recipe.RecipeIngredientRole");
            Class<?> typeC = Class.forName("mezz.jei.api.ingredients.IIngredientType");
            Class<?> recipeTypeC = Class.forName("mezz.jei.api.recipe.RecipeType");
            Class<?> lookupC = Class.forName("mezz.jei.api.recipe.IRecipeLookup");
            Object helpers = IJeiRuntime.class.getMethod("getJeiHelpers").invoke(rt);
            factory = helpersC.getMethod("getFocusFactory").invoke(helpers);
            // Raw Enum is required for Enum.valueOf on a reflectively loaded enum class.
            role = Enum.valueOf((Class<Enum>) roleC, "OUTPUT");
            itemType = VanillaTypes.ITEM_STACK;
            createFocus = factoryC.getMethod("createFocus", roleC, typeC, Object.class);
            createLookup = IRecipeManager.class.getMethod("createRecipeLookup", recipeTypeC);
            limit = lookupC.getMethod("limitFocus", Collection.class);
            includeHidden = lookupC.getMethod("includeHidden");
            get = lookupC.getMethod("get");
            mgr = rt.getRecipeManager();
        }

        Map<Object, Set<Object>> lookup(class_2960 id, Collection<Object> types) throws Exception {
            Map<Object, Set<Object>> out = new HashMap<>();
            class_1792 item = class_7923.field_41178.method_10223(id);
            // The focus uses a one-count stack of the item, so a recipe matches by item regardless
            // of output count.
            Object focus = createFocus.invoke(factory, role, itemType, new class_1799(item));
            List<Object> one = List.of(focus);
            for (Object type : types) {
                try {
                    Object lk = createLookup.invoke(mgr, type);
                    lk = limit.invoke(lk, one);
                    // Hidden recipes are included so recipes already hidden here stay in the
                    // wanted set and are not unhidden by the next diff.
                    lk = includeHidden.invoke(lk);
                    try (Stream<?> st = (Stream<?>) get.invoke(lk)) {
                        st.forEach(r -> add(out, type, r));
                    }
                } catch (Throwable perCategory) {
                    // One category failing does not stop the others.
                    LOGGER.debug("JEI output lookup failed for one category: {}", String.valueOf(perCategory));
                }
            }
            return out;
        }
    }

    private static void push(IRecipeManager mgr, Map<Object, Set<Object>> byType, boolean hide) {
        for (var e : byType.entrySet()) {
            // Group by runtime class so each call gets one recipe class.
            Map<Class<?>, List<Object>> byClass = new HashMap<>();
            // A recipe type groups entries of several classes; splitting by class keeps one
            // failing call from dropping the others.
            for (Object o : e.getValue()) byClass.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
            for (List<Object> bucket : byClass.values()) try {
                if (hide) mgr.hideRecipes((RecipeType) e.getKey(), bucket); else mgr.unhideRecipes((RecipeType) e.getKey(), bucket);
            } catch (Throwable t) {
                LOGGER.debug("JEI {} failed: {}", hide ? "hideRecipes" : "unhideRecipes", t.getMessage());
            }
        }
    }

    /**
     * Maps a vanilla recipe type to JEI's constant; other types are looked up
     * among JEI's registered categories by id.
     */
    private static Object jeiType(class_3956<?> mc) {
        if (mc == class_3956.field_17545) return RecipeTypes.CRAFTING;
        if (mc == class_3956.field_17546) return RecipeTypes.SMELTING;
        if (mc == class_3956.field_17547) return RecipeTypes.BLASTING;
        if (mc == class_3956.field_17548) return RecipeTypes.SMOKING;
        if (mc == class_3956.field_17549) return RecipeTypes.CAMPFIRE_COOKING;
        if (mc == class_3956.field_17641) return RecipeTypes.STONECUTTING;
        if (mc == class_3956.field_25388) return RecipeTypes.SMITHING;
        // Read only once when null; an empty result stays cached here, so non-vanilla types
        // resolve to null until onTick rereads it.
        if (categoryTypes == null) categoryTypes = readCategories();
        // Null when no JEI category uses this id; such recipes get no id-based hide.
        return categoryTypes.get(class_7923.field_41188.method_10221(mc));
    }

    /**
     * Reads JEI's recipe categories and maps each recipe type's id to the type.
     *
     * @see mezz.jei.api.recipe.IRecipeManager#createRecipeCategoryLookup
     */
    private static Map<class_2960, Object> readCategories() {
        Map<class_2960, Object> out = new HashMap<>();
        try {
            IRecipeManager mgr = runtime.getRecipeManager();
            Method create = IRecipeManager.class.getMethod("createRecipeCategoryLookup");
            Object lookup = create.invoke(mgr);
            Object stream = create.getReturnType().getMethod("get").invoke(lookup);
            Class<?> categoryApi = Class.forName("mezz.jei.api.recipe.category.IRecipeCategory");
            Class<?> typeApi = Class.forName("mezz.jei.api.recipe.RecipeType");
            Method getType = categoryApi.getMethod("getRecipeType");
            Method getUid = typeApi.getMethod("getUid");
            try (Stream<?> s = (Stream<?>) stream) {
                s.forEach(cat -> {
                    try {
                        Object type = getType.invoke(cat);
                        out.put((class_2960) getUid.invoke(type), type);
                    } catch (Throwable ignored) {
                        // Skip a category that cannot be read.
                    }
                });
            }
        } catch (Throwable t) {
            // Only the vanilla types are mapped then.
            LOGGER.debug("JEI category lookup unavailable, only vanilla categories are hidden live: {}", t.getMessage());
        }
        return out;
    }
}
