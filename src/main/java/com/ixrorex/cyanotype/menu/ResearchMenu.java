package com.ixrorex.cyanotype.menu;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.data.DevMode;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.RevealTiming;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.ixrorex.cyanotype.util.ItemUtil;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3914;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** Research station menu: one central input slot plus the player's
 *  inventory. In book mode the central slot can hold a virtual stack of the
 *  chosen tree's input, which never leaves the menu. */
public class ResearchMenu extends class_1703 {
    /**
     * Each slot is 18 pixels apart; the three inventory rows start at INV_Y and the hotbar sits
     * apart at HOTBAR_Y.
     */
    public static final int INV_X = 87, INV_Y = 165, HOTBAR_Y = 223;
    /**
     * Slot 0 is the central slot, 1 to 27 the main inventory and 28 to 36 the hotbar, so
     * shift-moves out of slot 0 target the range from 1 to 37.
     */
    public static final int PLAYER_SLOTS_END = 37;
    private final class_1263 input;
    private final Central central = new Central();
    private final class_3914 access;
    private final class_2338 pos;
    private final class_1937 level;
    private final class_1657 player;
    /** Game time until which the central slot stays locked. */
    private long lockUntil = 0;

    /**
     * This sentinel position is far below any build height, so a menu opened there is treated as a
     * portable station with no block behind it. Its Y is the lowest a packed BlockPos keeps (12 bits).
     */
    public static final class_2338 PORTABLE_POS = new class_2338(0, -2048, 0);
    private final boolean portable;

    public ResearchMenu(int id, class_1661 inv, class_2338 pos) {
        super(ModRegistry.STATION_MENU.get(), id);
        this.pos = pos;
        this.portable = PORTABLE_POS.equals(pos);
        this.level = inv.field_7546.method_37908();
        this.player = inv.field_7546;
        this.access = class_3914.method_17392(inv.field_7546.method_37908(), pos);
        // Without a station block entity the input is a throwaway one-slot container.
        this.input = inv.field_7546.method_37908().method_8321(pos) instanceof ResearchStationBE be
                ? be.getInventory() : new class_1277(1);
        class_1657 player = inv.field_7546;
        method_7621(new class_1735(central, 0, 0, 0) {
            @Override
            public boolean method_7680(class_1799 stack) {
                if (isLocked()) return false;
                boolean dev = devPlayer();
                // In book mode only dev players may place physical items; others pick a tree
                // instead.
                if (book() && !dev) return false; // book mode: no physical place
                // The client checks against synced data because the tree manager is populated only
                // on the server.
                if (player.method_37908().field_9236)
                    return dev || ClientData.findByInput(stack) != null;
                return dev || TreeManager.findByInput(stack).isPresent();
            }

            @Override
            public boolean method_7674(class_1657 user) {
                // A virtual stack can only be taken out by a dev player whose cursor is not empty.
                return !isLocked()
                        && (!isVirtual(method_7677()) || (devPlayer() && !method_34255().method_7960()));
            }

            @Override
            public void method_7673(class_1799 stack) {
                class_1799 old = method_7677().method_7972();
                super.method_7673(stack);
                // Only a real change of item or components locks and discovers, so re-setting the
                // same stack does not extend the lock.
                if (!class_1799.method_7973(old, stack)) {
                    // When the slot is emptied the old item decides the lock time; otherwise the
                    // new one does.
                    lockFor(stack.method_7960() ? old : stack);
                    discover(stack);
                }
            }

            @Override
            public int method_7675() {
                return 1;
            }
        });
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                method_7621(new class_1735(inv, 9 + r * 9 + c, INV_X + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++)
            method_7621(new class_1735(inv, c, INV_X + c * 18, HOTBAR_Y));
        // The station records the player who opened it as its owner.
        if (!level.field_9236 && inv.field_7546 instanceof class_3222
                && level.method_8321(pos) instanceof ResearchStationBE be) {
            be.owner = inv.field_7546.method_5667();
            be.method_5431();
        }
        // A virtual stack left in the station from an earlier session is cleared on the server
        // when the menu opens.
        if (!level.field_9236 && isVirtual(input.method_5438(0))) input.method_5447(0, class_1799.field_8037);
        // Reopening with an item already in place re-applies its lock and discovery.
        if (!getInput().method_7960()) {
            lockFor(getInput());
            discover(getInput());
        }
    }

    /** The central slot: keeps a virtual stack apart from the station's
     *  real input and otherwise delegates to that input. */
    private final class Central implements class_1263 {
        class_1799 virtual = class_1799.field_8037;

        @Override
        public int method_5439() {
            return 1;
        }

        @Override
        public boolean method_5442() {
            // Empty only when both the virtual stack and the real input are empty.
            return virtual.method_7960() && input.method_5442();
        }

        @Override
        public class_1799 method_5438(int slot) {
            // A virtual stack shadows the real input while it is present.
            return virtual.method_7960() ? input.method_5438(0) : virtual;
        }

        @Override
        public class_1799 method_5434(int slot, int amount) {
            // Splitting the virtual stack shrinks it in place; the real input is not touched.
            return virtual.method_7960() ? input.method_5434(0, amount) : virtual.method_7971(amount);
        }

        @Override
        public class_1799 method_5441(int slot) {
            if (virtual.method_7960()) return input.method_5441(0);
            var r = virtual;
            virtual = class_1799.field_8037;
            return r;
        }

        @Override
        public void method_5447(int slot, class_1799 s) {
            if (isVirtual(s)) {
                virtual = s;
                return;
            }
            // clearing a virtual stack must not touch the real input;
            // otherwise an empty set clears the input as usual
            boolean hadVirtual = !virtual.method_7960();
            virtual = class_1799.field_8037;
            // Setting empty while a virtual stack was present drops only that stack.
            if (hadVirtual && s.method_7960()) return;
            input.method_5447(0, s);
        }

        @Override
        public int method_5444() {
            return 1;
        }

        @Override
        public void method_5431() {
            input.method_5431();
        }

        @Override
        public boolean method_5443(class_1657 p) {
            return true;
        }

        @Override
        public void method_5448() {
            // Clearing drops only the virtual stack; the station's real input is kept.
            virtual = class_1799.field_8037;
        }
    }

    /** Custom-data flag that marks the book-mode virtual stack. */
    private static final String VIRTUAL = "cyanotype_virtual";

    public static boolean isVirtual(class_1799 s) {
        // A stack counts as virtual only if its custom data holds the flag key; empty stacks never
        // do.
        return !s.method_7960()
                && s.method_57825(class_9334.field_49628, class_9279.field_49302)
                        .method_57450(VIRTUAL);
    }

    private boolean devPlayer() {
        // The client relies on the synced flag; the server checks the actual player.
        return player.method_37908().field_9236
                ? ClientData.dev
                : player instanceof class_3222 sp
                        && DevMode.isDev(sp);
    }

    /** The virtual stack is never allowed onto the cursor. */
    @Override
    public void method_34254(class_1799 carried) {
        // A virtual stack is swapped for an empty one before it can reach the cursor.
        super.method_34254(isVirtual(carried) ? class_1799.field_8037 : carried);
    }

    private boolean book() {
        return level.field_9236 ? ClientData.bookMode
                : ServerSettings.bookMode;
    }

    /** Book mode, server only: puts a virtual stack of the chosen tree's
     *  input into the central slot and remembers the tree on the station. */
    public void selectBookTree(String id) {
        // Ignored unless this is the server, the player is a server player and book mode is on.
        if (level.field_9236 || !(player instanceof class_3222)
                || !ServerSettings.bookMode) return;
        applyBookTree(id);
    }

    private void applyBookTree(String id) {
        if (!(player instanceof class_3222 sp)) return;
        var t = TreeManager.get(id);
        if (t == null) return;
        class_1799 cur = getInput();
        if (level.method_8321(pos) instanceof ResearchStationBE b
                && !t.id.equals(b.treeId)) {
            b.treeId = t.id;
            b.method_5431();
        }
        // If the slot already holds an input matching the tree, nothing is replaced.
        if (!cur.method_7960() && t.matches(cur)) return;
        class_1799 stack = new ItemCost(t.input, 1)
                .displayStack(0L).method_46651(1);
        // If the generated display stack does not satisfy the tree it is not put into the slot.
        if (!t.matches(stack)) return;
        class_2487 mark = new class_2487();
        mark.method_10556(VIRTUAL, true);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(mark));
        // A real input stack is handed back to the player, never destroyed.
        if (!cur.method_7960() && !isVirtual(cur)) {
            class_1799 back = cur.method_7972();
            ItemUtil.give(sp, back);
            input.method_5447(0, class_1799.field_8037);
        }
        field_7761.get(0).method_7673(stack);
        // Reset first, because lockFor only ever extends the current lock.
        lockUntil = 0; // a newly chosen tree must not inherit a lock
        lockFor(stack);
    }

    /** Drops the virtual stack once book mode has been turned off. */
    public void onModeChanged() {
        if (!level.field_9236 && !ServerSettings.bookMode
                && isVirtual(getInput())) central.virtual = class_1799.field_8037;
    }

    @Override
    public void method_7595(class_1657 user) {
        super.method_7595(user);
        // the virtual stack never outlives the menu; a portable station
        // hands its real input back to the player
        central.virtual = class_1799.field_8037;
        // A portable station has no block to keep its input, so the real item goes back to the
        // player and the slot is cleared.
        if (portable && !level.field_9236 && user instanceof class_3222 sp) {
            class_1799 cur = input.method_5438(0);
            if (!cur.method_7960() && !isVirtual(cur)) {
                ItemUtil.give(sp, cur.method_7972());
            }
            input.method_5447(0, class_1799.field_8037);
        }
    }

    public boolean isPortable() {
        return portable;
    }

    /** Marks the tree matching the placed stack as discovered for the
     *  player and remembers it on the station. */
    private void discover(class_1799 stack) {
        if (level.field_9236 || stack.method_7960() || !(player instanceof class_3222 sp)) return;
        TreeManager.findByInput(stack).ifPresent(t -> {
            if (level.method_8321(pos) instanceof ResearchStationBE b
                    && !t.id.equals(b.treeId)) {
                b.treeId = t.id;
                b.method_5431();
            }
            // Progress is synced only when the tree is newly discovered.
            if (ProgressData.get(sp.method_5682())
                    .discover(sp.method_5667(), t.id))
                ModNetwork.syncProgress(sp);
        });
    }

    public boolean isLocked() {
        // Compared against game time, so the lock expires without any tick handling.
        return level.method_8510() < lockUntil;
    }

    private void lockFor(class_1799 stack) {
        var t = level.field_9236
                ? ClientData.findByInput(stack)
                : TreeManager.findByInput(stack).orElse(null);
        int ticks = RevealTiming.lockTicks(t);
        // Never shortens an active lock; for example, with 40 ticks left and a new stack needing
        // 20, the 40-tick lock stays.
        if (ticks > 0) lockUntil = Math.max(lockUntil, level.method_8510() + ticks);
    }

    public class_1799 getInput() {
        return central.method_5438(0);
    }

    public class_2338 getPos() {
        return pos;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1799 result = class_1799.field_8037;
        class_1735 slot = field_7761.get(index);
        if (slot != null && slot.method_7681()) {
            class_1799 s = slot.method_7677();
            result = s.method_7972();
            if (index == 0) {
                // The central slot empties into the player's inventory and hotbar, filling from
                // the end.
                if (!method_7616(s, 1, PLAYER_SLOTS_END, true)) {
                    return class_1799.field_8037;
                }
            } else if (field_7761.get(0).method_7680(s) && method_7616(s, 0, 1, false)) {
                // moved into the central slot
            } else {
                return class_1799.field_8037;
            }
            if (s.method_7960()) {
                slot.method_53512(class_1799.field_8037);
            } else {
                slot.method_7668();
            }
        }
        return result;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // A portable station stays open while the player is alive and the server allows portable
        // machines; a placed one needs the player near the block.
        return portable
                ? player.method_5805() && (level.field_9236 || ServerSettings.portableMachine)
                : method_17695(access, player, ModRegistry.STATION_BLOCK.get());
    }
}
