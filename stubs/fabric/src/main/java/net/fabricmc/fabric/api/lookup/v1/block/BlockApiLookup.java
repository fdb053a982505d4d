/*
 * Providers come only from registerForBlockEntity here, so find consults no block or fallback
 * providers, unlike Fabric API's lookup, which has both.
 */
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Fabric API's BlockApiLookup: finds an API object (A) that a block entity exposes, given a context (C). */
public final class BlockApiLookup<A, C> {
    private static final Map<class_2960, BlockApiLookup<?, ?>> LOOKUPS = new HashMap<>();
    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final Map<class_2591<?>, BiFunction<class_2586, C, A>> providers = new HashMap<>();

    private BlockApiLookup(Class<A> apiClass, Class<C> contextClass) {
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    /** One lookup per id; asking again with other classes throws. */
    @SuppressWarnings("unchecked")
    public static <A, C> BlockApiLookup<A, C> get(class_2960 id, Class<A> apiClass, Class<C> contextClass) {
        BlockApiLookup<?, ?> l = LOOKUPS.computeIfAbsent(id, i -> new BlockApiLookup<>(apiClass, contextClass));
        if (l.apiClass != apiClass || l.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " already exists with other classes");
        }
        return (BlockApiLookup<A, C>) l;
    }

    /** The first provider registered for a block entity type wins. */
    @SuppressWarnings("unchecked")
    public <T extends class_2586> void registerForBlockEntity(BiFunction<? super T, C, @Nullable A> provider,
            class_2591<T> blockEntityType) {
        providers.putIfAbsent(blockEntityType, (be, ctx) -> provider.apply((T) be, ctx));
    }

    public @Nullable A find(class_1937 world, class_2338 pos, @Nullable C context) {
        class_2586 be = world.method_8321(pos);
        if (be == null) return null;
        BiFunction<class_2586, C, A> provider = providers.get(be.method_11017());
        return provider == null ? null : provider.apply(be, context);
    }
}
