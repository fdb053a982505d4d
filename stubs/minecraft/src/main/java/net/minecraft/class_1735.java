package net.minecraft;

/** Stand-in for Minecraft's screen/slot/Slot: one index of an inventory, shown at x/y in a menu. */
public class class_1735 implements com.ixrorex.cyanotype.mixin.SlotAccessor {
    private final int index;
    /** inventory */ public final class_1263 field_7871;
    /** y (mutable, as SlotAccessor makes it) */ public int field_7872;
    /** x (mutable, as SlotAccessor makes it) */ public int field_7873;
    /** id: the index in the menu */ public int field_7874;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** What SlotAccessor's setters do once Mixin applies it. */
    public void cyanotype$setX(int x) { field_7873 = x; }
    public void cyanotype$setY(int y) { field_7872 = y; }

    /** setStack */ public void method_53512(class_1799 stack) { method_7673(stack); }
    /** markDirty */ public void method_7668() { field_7871.method_5431(); }
    /** setStackNoCallbacks */ public void method_7673(class_1799 stack) { field_7871.method_5447(index, stack); method_7668(); }
    /** canTakeItems */ public boolean method_7674(class_1657 player) { return true; }
    /** getMaxItemCount */ public int method_7675() { return field_7871.method_5444(); }
    /** getMaxItemCount for this stack */ public int getMaxItemCount(class_1799 stack) { return Math.min(method_7675(), stack.method_7914()); }
    /** getStack */ public class_1799 method_7677() { return field_7871.method_5438(index); }
    /** canInsert */ public boolean method_7680(class_1799 stack) { return true; }
    /** hasStack */ public boolean method_7681() { return !method_7677().method_7960(); }

    /** takeStack: removes up to amount; an emptied slot is set empty through setStack. */
    public class_1799 takeStack(int amount) {
        class_1799 taken = field_7871.method_5434(index, amount);
        // Minecraft's takeStack only removes from the inventory; this stub also resets an emptied
        // slot through setStack.
        if (method_7677().method_7960()) method_53512(class_1799.field_8037);
        return taken;
    }

    /** insertStack: moves up to count of stack in as far as it fits; returns what is left of stack. */
    public class_1799 insertStack(class_1799 stack, int count) {
        if (stack.method_7960() || !method_7680(stack)) return stack;
        class_1799 s = method_7677();
        int n = Math.min(Math.min(count, stack.method_7947()), getMaxItemCount(stack) - s.method_7947());
        if (n <= 0) return stack;
        if (s.method_7960()) {
            method_53512(stack.method_7971(n));
        } else if (class_1799.method_31577(s, stack)) {
            stack.method_7934(n);
            s.method_7933(n);
            method_53512(s);
        }
        return stack;
    }
}
