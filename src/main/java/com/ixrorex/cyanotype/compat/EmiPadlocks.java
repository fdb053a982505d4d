package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.client.ClientLocks;
import com.ixrorex.cyanotype.client.ResearchScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_332;

public final class EmiPadlocks {
    /**
     * Badge positions as {x, y}; used only on the render thread.
     */
    private static final List<int[]> QUEUE = new ArrayList<>();
    private static class_332 graphics;
    private static boolean batching;

    private EmiPadlocks() {
    }

    /** Arm collection; anything queued between here and {@link #flush()} gets badged. */
    public static void begin() {
        QUEUE.clear();
        batching = true;
    }

    /**
     * Queue a padlock at (x, y) when the stack is locked, drawing nothing now. Only collects while
     * batching and while the queue holds at most 4096 entries; remembers the graphics the badges
     * are later flushed with.
     */
    public static void queue(class_332 g, class_1799 stack, int x, int y) {
        // The cap allows up to 4097 entries, since the check runs before each add.
        if (!batching || QUEUE.size() > 4096)
            return;
        if (!ClientLocks.isLocked(stack))
            return;
        // Only the graphics from the most recent queue call are kept.
        graphics = g;
        QUEUE.add(new int[] { x, y });
    }

    /**
     * Draw the collected badges with the remembered graphics, then stop batching and clear the
     * queue.
     */
    public static void flush() {
        // Batching stops even when nothing is drawn, but an early return then leaves the graphics
        // reference set.
        batching = false;
        class_332 g = graphics;
        if (g == null || QUEUE.isEmpty())
            return;
        // Push and pop keep the z offset from leaking into later drawing.
        g.method_51448().method_22903();
        // Raise the badges above the item icons.
        g.method_51448().method_46416(0, 0, 200f);
        for (int[] p : QUEUE)
            g.method_52706(ResearchScreen.spr("item_lock"), p[0] + 7, p[1] - 2, 10, 10);
        g.method_51448().method_22909();
        QUEUE.clear();
        graphics = null;
    }

}
