package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.LockManager;
import com.ixrorex.cyanotype.mixin.ScreenAccessor;
import com.ixrorex.cyanotype.network.Chunked;

import net.minecraft.class_437;

/** Client event handlers: logout reset, screen init, tick re-sync, and
 *  tooltips. */
public final class ClientEvents {
    private ClientEvents() {}

    /** Clears all client-side state when the client logs off. */
    public static void onLogout() {
        RecipeHider.onLogout();
        ClientData.reset();
        Pins.onDisconnect();
        TreeImg.clear();
        Chunked.clearAll();
    }

    /** On the research screen, removes every widget it did not add itself
     *  when HIDE_FOREIGN_BUTTONS is enabled. */
    public static void onScreenInit(class_437 screen) {
        if (screen instanceof ResearchScreen rs && ClientConfig.get(ClientConfig.HIDE_FOREIGN_BUTTONS)) {
            var acc = (ScreenAccessor) screen;
            // The children list is copied first because the loop removes from the screen's own
            // lists; iterating the live list would throw ConcurrentModificationException.
            for (var l : new java.util.ArrayList<>(screen.method_25396())) {
                if (rs.own.contains(l)) continue;
                // A widget is held in up to three lists, so it must leave each one it belongs to,
                // or it would still draw or be narrated.
                acc.cyanotype$children().remove(l);
                if (l instanceof net.minecraft.class_4068 r) acc.cyanotype$renderables().remove(r);
                if (l instanceof net.minecraft.class_6379 n) acc.cyanotype$narratables().remove(n);
            }
        }
    }

    /**
     * Wall-clock time in milliseconds of the next allowed resync request; 0 lets the first try go
     * at once.
     */
    private static long nextResync = 0;
    private static int resyncTries = 0;

    /** While connected: republishes the difficulty, refreshes the language
     *  every 20 ticks and, if tree or progress data has not arrived yet,
     *  asks the server to sync again a few times. */
    public static void onTick() {
        RecipeHider.onTick();
        var mc = net.minecraft.class_310.method_1551();
        // With no player or connection, both resync counters reset, so the next session starts
        // with fresh tries.
        if (mc.field_1724 == null || mc.method_1562() == null) {
            nextResync = 0;
            resyncTries = 0;
            return;
        }
        if (mc.field_1687 != null) {
            com.ixrorex.cyanotype.data.DifficultyState.set(mc.field_1687.method_8407());
        }
        // Runs once every 20 ticks of the player's age, about once a second at 20 ticks per
        // second.
        if (mc.field_1724.field_6012 % 20 == 0) ClientData.refreshLang(mc.field_1690.field_1883);
        // Once both kinds of data have arrived, the try count resets, so later gaps start with
        // three new tries.
        if (ClientData.gotTrees && ClientData.gotProgress) {
            resyncTries = 0;
            return;
        }
        // 160 ticks in, then every 10s, up to 3 tries; a failed send stops retrying.
        if (mc.field_1724.field_6012 < 160 || resyncTries >= 3) return;
        long now = System.currentTimeMillis();
        if (now < nextResync) return;
        // Set before sending, so a send that hangs or fails still waits 10000 ms before the next
        // try.
        nextResync = now + 10000;
        resyncTries++;
        try { com.ixrorex.cyanotype.platform.Platform.sendToServer(new com.ixrorex.cyanotype.network.Payloads.RequestSync()); }
        catch (Throwable t) { resyncTries = 3; }
    }

    /** Tooltip notices: item hints, then a restriction notice for the first
     *  lock pattern that matches the stack. */
    public static void onTooltip(net.minecraft.class_1799 stack, java.util.List<net.minecraft.class_2561> tip,
                                 net.minecraft.class_1836 flags) {
        if (stack.method_7960()) return;
        hints(stack, tip);
        // Hints are added first, so they still show when there are no locks.
        if (ClientData.LOCKS.isEmpty()) return;
        try {
        for (String[] l : ClientData.LOCKS) {
            if (!LockManager.matches(l[0], stack)) continue;
            tip.add(net.minecraft.class_2561.method_43471("tooltip.cyanotype.restriction")
                    .method_27692(net.minecraft.class_124.field_1061));
            tip.add(net.minecraft.class_2561.method_43469("tooltip.cyanotype.restriction_see",
                    l[1], l.length > 3 ? l[3] : "?").method_27692(net.minecraft.class_124.field_1080));
            if (flags.method_8035()) // advanced tooltips also show the pattern
                tip.add(net.minecraft.class_2561.method_43469("tooltip.cyanotype.restriction_pattern", l[0])
                        .method_27692(net.minecraft.class_124.field_1063));
            // Only the first matching lock adds lines, so an item under several patterns shows one
            // notice.
            return;
        }
        } catch (java.util.ConcurrentModificationException ignored) {
            // The lock list changed while iterating; the notice is skipped.
        }
    }

    /** Lists the research trees this item belongs to and up to three
     *  entries that need it, plus a count of the rest. */
    private static void hints(net.minecraft.class_1799 stack, java.util.List<net.minecraft.class_2561> tip) {
        var h = ItemHints.of(stack);
        for (String t : h.trees())
            tip.add(net.minecraft.class_2561.method_43469("tooltip.cyanotype.research_item", t)
                    .method_27692(net.minecraft.class_124.field_1075));
        // With five needed entries, three are listed and the line after them reads 2 more.
        int shown = Math.min(3, h.needed().size());
        for (int i = 0; i < shown; i++) {
            String[] n = h.needed().get(i);
            tip.add(net.minecraft.class_2561.method_43469("tooltip.cyanotype.needed_for", n[0], n[1])
                    .method_27692(net.minecraft.class_124.field_1062));
        }
        if (h.needed().size() > shown)
            tip.add(net.minecraft.class_2561.method_43469("tooltip.cyanotype.needed_more", h.needed().size() - shown)
                    .method_27692(net.minecraft.class_124.field_1063));
    }
}
