package net.minecraft;

/** Stand-in for Minecraft's screen/ScreenHandler: a menu's slots, cursor stack and clicks. */
public abstract class class_1703 {
    /**
     * getType gives null for a typeless menu here; Minecraft's throws
     * UnsupportedOperationException.
     */
    private final class_3917<?> type;
    /** syncId */ public final int syncId;
    /** slots */ public final class_2371<class_1735> field_7761 = class_2371.of();
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    /** getType: the type the host opens the client screen by (null for a typeless menu). */
    public class_3917<?> getType() { return type; }

    /** canUse: the player is within 8 blocks of the context's block, which is still that block. */
    protected static boolean method_17695(class_3914 context, class_1657 player, class_2248 block) {
        return context.get((world, pos) -> world.method_8320(pos).method_27852(block)
                && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0, true);
    }

    /** setCursorStack */ public void method_34254(class_1799 stack) { cursorStack = stack; }
    /** getCursorStack */ public class_1799 method_34255() { return cursorStack; }

    /** onClosed: a server menu hands the cursor stack back to the player's inventory. */
    public void method_7595(class_1657 player) {
        if (player instanceof class_3222 && !cursorStack.method_7960()) {
            player.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    /** canUse */ public abstract boolean method_7597(class_1657 player);
    /** quickMove */ public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
    /** getSlot */ public class_1735 method_7611(int index) { return field_7761.get(index); }

    /** addSlot: the slot's id becomes its index in this menu. */
    public class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** Adds the 27 main and then the 9 hotbar slots of the player's inventory. */
    protected void addPlayerSlots(class_1661 inv, int left, int top) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) method_7621(new class_1735(inv, 9 + r * 9 + c, left + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) method_7621(new class_1735(inv, c, left + c * 18, top + 58));
    }

    /** insertItem: merges into equal stacks of slots [start, end), then fills the first empty slot that takes it. */
    public boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        if (stack.method_7914() > 1) {
            for (int i = fromLast ? end - 1 : start; !stack.method_7960() && i >= start && i < end; i += fromLast ? -1 : 1) {
                class_1735 slot = field_7761.get(i);
                class_1799 s = slot.method_7677();
                int n = s.method_7960() || !class_1799.method_31577(stack, s) ? 0
                        : Math.min(stack.method_7947(), slot.getMaxItemCount(s) - s.method_7947());
                if (n > 0) {
                    s.method_7933(n);
                    stack.method_7934(n);
                    slot.method_7668();
                    moved = true;
                }
            }
        }
        for (int i = fromLast ? end - 1 : start; !stack.method_7960() && i >= start && i < end; i += fromLast ? -1 : 1) {
            class_1735 slot = field_7761.get(i);
            if (slot.method_7677().method_7960() && slot.method_7680(stack)) {
                slot.method_53512(stack.method_7971(Math.min(stack.method_7947(), slot.getMaxItemCount(stack))));
                slot.method_7668();
                return true;
            }
        }
        return moved;
    }

    /** onSlotClick: what the host calls for a click in the open menu. */
    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        doClick(slotIndex, button, action, player);
    }

    /** The click itself (the target of AbstractContainerMenuMixin). Left (0) or right (1) button. */
    private void doClick(int slotIndex, int button, class_1713 action, class_1657 player) {
        // Minecraft's outside click (index -999), which drops the cursor stack, is ignored here,
        // as are other buttons.
        if (slotIndex < 0 || slotIndex >= field_7761.size() || (button != 0 && button != 1)) return;
        class_1735 slot = field_7761.get(slotIndex);
        if (action == class_1713.QUICK_MOVE) {
            if (!slot.method_7674(player)) return;
            class_1799 moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909())
                moved = method_7601(player, slotIndex);
            return;
        }
        class_1799 s = slot.method_7677(), cursor = method_34255();
        if (s.method_7960()) {
            if (!cursor.method_7960()) method_34254(slot.insertStack(cursor, button == 0 ? cursor.method_7947() : 1));
        } else if (slot.method_7674(player)) {
            if (cursor.method_7960()) {
                class_1799 taken = slot.takeStack(button == 0 ? s.method_7947() : (s.method_7947() + 1) / 2);
                if (!taken.method_7960()) method_34254(taken);
            } else if (slot.method_7680(cursor)) {
                if (class_1799.method_31577(s, cursor)) {
                    method_34254(slot.insertStack(cursor, button == 0 ? cursor.method_7947() : 1));
                } else if (cursor.method_7947() <= slot.getMaxItemCount(cursor)) {
                    slot.method_53512(cursor);
                    method_34254(s);
                }
            } else if (class_1799.method_31577(s, cursor) && s.method_7947() <= cursor.method_7914() - cursor.method_7947()) {
                cursor.method_7933(slot.takeStack(s.method_7947()).method_7947());
            }
        }
        slot.method_7668();
    }
}
