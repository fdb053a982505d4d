package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's entity/player/PlayerInventory: 36 main slots (0-8 the hotbar), 4 armour, 1 off hand. */
public class class_1661 implements class_1263 {
    /** offHand */ public final class_2371<class_1799> field_7544 = class_2371.ofSize(1, class_1799.field_8037);
    /** player */ public final class_1657 field_7546;
    /** main */ public final class_2371<class_1799> field_7547 = class_2371.ofSize(36, class_1799.field_8037);
    /** Armour, feet to head. */
    public final class_2371<class_1799> armor = class_2371.ofSize(4, class_1799.field_8037);
    /** The selected hotbar slot. */
    public int selectedSlot;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    private List<class_2371<class_1799>> lists() { return List.of(field_7547, armor, field_7544); }

    /** getMainHandStack */ public class_1799 method_7391() { return field_7547.get(selectedSlot); }

    /** Puts a stack into matching stacks, then empty main slots; returns whether all of it went in. */
    public boolean insertStack(class_1799 stack) {
        // Minecraft first tops up the selected hand and off-hand stacks and, in creative mode,
        // discards what does not fit and reports success; this stub merges only in main-slot order
        // and has neither.
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                int n = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(n);
                stack.method_7934(n);
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7972());
                stack.method_7934(stack.method_7947());
            }
        }
        return stack.method_7960();
    }

    /** offerOrDrop */ public void method_7398(class_1799 stack) {
        if (!insertStack(stack) && field_7546.method_37908() != null) {
            class_1542 e = new class_1542(field_7546.method_37908(), field_7546.method_23317(), field_7546.method_23318(), field_7546.method_23321(), stack.method_7972());
            field_7546.method_37908().method_8649(e);
            stack.method_7934(stack.method_7947());
        }
    }

    @Override public void method_5431() { }
    @Override public class_1799 method_5434(int slot, int amount) { class_1799 s = method_5438(slot); return s.method_7960() ? class_1799.field_8037 : s.method_7971(amount); }
    @Override public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> l : lists()) {
            if (slot < l.size()) return l.get(slot);
            slot -= l.size();
        }
        return class_1799.field_8037;
    }
    @Override public int method_5439() { return 41; }
    @Override public class_1799 method_5441(int slot) { class_1799 s = method_5438(slot); method_5447(slot, class_1799.field_8037); return s; }
    @Override public boolean method_5442() { return lists().stream().allMatch(l -> l.stream().allMatch(class_1799::method_7960)); }
    /**
     * Here only the owner may use it; Minecraft's PlayerInventory allows any player within 8
     * blocks of an owner not removed.
     */
    @Override public boolean method_5443(class_1657 player) { return player == field_7546; }
    @Override public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> l : lists()) {
            if (slot < l.size()) { l.set(slot, stack); return; }
            slot -= l.size();
        }
    }
    @Override public void method_5448() { for (class_2371<class_1799> l : lists()) for (int i = 0; i < l.size(); i++) l.set(i, class_1799.field_8037); }
}
