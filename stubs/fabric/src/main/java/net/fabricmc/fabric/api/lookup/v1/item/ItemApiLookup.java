/*
 * Providers come only from registerForItems here, so find consults no fallback providers, unlike
 * Fabric API's lookup, which has them.
 */
package net.fabricmc.fabric.api.lookup.v1.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Fabric API's ItemApiLookup: finds an API object (A) that an item stack exposes, given a context (C). */
public final class ItemApiLookup<A, C> {
    private static final Map<class_2960, ItemApiLookup<?, ?>> LOOKUPS = new HashMap<>();
    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final Map<class_1792, BiFunction<class_1799, C, A>> providers = new HashMap<>();

    private ItemApiLookup(Class<A> apiClass, Class<C> contextClass) {
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    /** One lookup per id; asking again with other classes throws. */
    @SuppressWarnings("unchecked")
    public static <A, C> ItemApiLookup<A, C> get(class_2960 id, Class<A> apiClass, Class<C> contextClass) {
        ItemApiLookup<?, ?> l = LOOKUPS.computeIfAbsent(id, i -> new ItemApiLookup<>(apiClass, contextClass));
        if (l.apiClass != apiClass || l.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " already exists with other classes");
        }
        return (ItemApiLookup<A, C>) l;
    }

    public void registerForItems(BiFunction<class_1799, C, @Nullable A> provider, class_1935... items) {
        for (class_1935 item : items) providers.putIfAbsent(item.method_8389(), provider);
    }

    public @Nullable A find(class_1799 stack, C context) {
        BiFunction<class_1799, C, A> provider = providers.get(stack.method_7909());
        return provider == null ? null : provider.apply(stack, context);
    }
}
