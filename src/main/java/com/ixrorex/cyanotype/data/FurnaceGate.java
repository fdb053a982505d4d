package com.ixrorex.cyanotype.data;

import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2609;
import net.minecraft.class_3218;
import net.minecraft.class_3720;
import net.minecraft.class_3723;
import net.minecraft.class_3866;
import net.minecraft.class_3956;
import net.minecraft.class_8786;
import net.minecraft.class_9696;

/**
 * Server-side helper for locked recipes in furnace-family block entities.
 * For one block entity it answers a single question: should the owner of
 * this furnace be blocked from smelting what's in slot 0?
 * <p>
 * The answer is cached per block entity and recomputed when either
 *  - a different item type occupies slot 0, or
 *  - RecipeLocks.version() changed.
 */
public final class FurnaceGate {
    private static final class Cache {
        class_1792 item;
        int version = -1;
        boolean blocked;
    }

    private static final WeakHashMap<
            class_2586, Cache> CACHE =
            new WeakHashMap<>();

    private FurnaceGate() {}

    /**
     * Should this furnace-family block entity be blocked from producing per
     * its owner's progression? Answers "no" immediately when no locks are
     * loaded, slot 0 is empty, the owner is unknown, or no recipe of the
     * furnace's type matches.
     */
    public static boolean blocked(class_3218 level,
                                  class_2338 pos,
                                  class_2609 be) {
        if (!RecipeLocks.anyLocks()) return false;
        class_1799 in = be.method_5438(0);
        if (in.method_7960()) return false;

        // A WeakHashMap lets entries vanish with their block entity, so removed furnaces leave no
        // cache behind.
        Cache c = CACHE.get(be);
        if (c == null) { c = new Cache(); CACHE.put(be, c); }
        int v = RecipeLocks.version();
        // Item identity is compared, not the stack, so count or component changes alone never
        // trigger recomputation.
        if (c.version != v || c.item != in.method_7909()) {
            c.version = v;
            c.item = in.method_7909();
            c.blocked = compute(level, pos, be, in);
        }
        return c.blocked;
    }

    private static boolean compute(class_3218 level,
                                   class_2338 pos,
                                   class_2609 be,
                                   class_1799 in) {
        // Without a recorded owner there is nobody to block.
        UUID owner = FurnaceOwners
                .get(level.method_8503()).owner(level, pos);
        // Unowned furnaces are cached as unblocked until the version changes; owner changes bump
        // that version.
        if (owner == null) return false;
        // The furnace block itself may be restricted for the owner.
        if (RecipeLocks.restrictedBlock(
                level.method_8503(), owner, Restriction.RUN,
                level.method_8320(pos)) != null) return true;

        // Resolve the block's own cooking recipe type against the input slot
        // and ask whether the resulting stack is locked for the owner.
        class_3956 type =
                be instanceof class_3720 ? class_3956.field_17547
                : be instanceof class_3723 ? class_3956.field_17548
                : be instanceof class_3866 ? class_3956.field_17546
                : null;
        // Furnace-family entities outside these three types are never blocked by recipe.
        if (type == null) return false;

        @SuppressWarnings("unchecked")
        Optional<class_8786<?>> r = level.method_8433()
                .method_8132(type,
                        new class_9696(in), level);
        if (r.isEmpty()) return false;
        // Only the recipe's result is checked, so a locked input that smelts into an unlocked item
        // is allowed.
        class_1799 out = r.get().comp_1933().method_8110(level.method_30349());
        return RecipeLocks.lockedBy(level.method_8503(),
                owner, out) != null;
    }
}
