package com.ixrorex.cyanotype.client;

import net.minecraft.class_1799;
import net.minecraft.class_332;

/**
 * Paints the lock badge on locked stacks.
 */
public final class LockDecorator {
    private LockDecorator() {}

    public static void render(class_332 g, class_1799 stack, int x, int y) {
        if (!ClientLocks.isLocked(stack)) return;
        // Wrap in a pose push/pop with our own z, so the padlock sits above the slot contents.
        g.method_51448().method_22903();
        // Raising z by 200 inside the pushed pose draws the padlock above the item and count, and
        // only this draw is affected.
        g.method_51448().method_46416(0.0F, 0.0F, 200.0F);
        // The 10x10 badge sits 7 pixels right of the slot and 2 pixels above it.
        g.method_52706(ResearchScreen.spr("item_lock"), x + 7, y - 2, 10, 10);
        g.method_51448().method_22909();
    }
}
