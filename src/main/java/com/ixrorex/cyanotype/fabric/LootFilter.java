package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.event.RestrictionEvents;

import net.minecraft.class_1297;
import net.minecraft.class_1799;

/**
 * Fabric loot gate: {@link #begin} records the dying entity and its killer
 * for the current thread, {@link #blocks} decides per dropped stack, and
 * {@link #end} clears the record.
 */
public final class LootFilter {

    private LootFilter() {}

    private record Ctx(class_1297 dying, class_1297 killer) {}

    private static final ThreadLocal<Ctx> CURRENT = new ThreadLocal<>();

    /**
     * Only valid on the thread performing the drop; begin and end must be paired there.
     */
    public static void begin(class_1297 dying, class_1297 killer) {
        // Push null too (don't guard): an inner kill-less drop otherwise
        // leaves its parent's context visible to this thread's later drops.
        CURRENT.set(killer == null ? null : new Ctx(dying, killer));
    }

    public static void end() {
        // remove rather than set(null), so the thread-local holds no entity after the drop.
        CURRENT.remove();
    }

    /** {@code dropper} is the entity whose loot is being dropped. */
    public static boolean blocks(class_1297 dropper, class_1799 stack) {
        // No record, meaning no killer or outside a begin/end pair, never blocks a drop.
        Ctx c = CURRENT.get();
        // Identity match: drops of any other entity are not judged against
        // the recorded kill's restriction.
        return c != null && c.dying() == dropper && !stack.method_7960()
                && RestrictionEvents.lootBlocked(c.killer(), stack);
    }
}
