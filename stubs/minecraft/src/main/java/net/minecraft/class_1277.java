package net.minecraft;

/** Stand-in for Minecraft's inventory/SimpleInventory: a fixed list of stacks. */
public class class_1277 implements class_1263 {
    protected final java.util.List<class_1799> stacks;

    public class_1277(int size) { stacks = new java.util.ArrayList<>(java.util.Collections.nCopies(size, class_1799.field_8037)); }

    /**
     * markDirty is empty in this stub, so changes reach no one; Minecraft's SimpleInventory tells
     * its listeners here.
     */
    @Override public void method_5431() { }
    @Override public class_1799 method_5434(int slot, int amount) {
        class_1799 s = method_5438(slot);
        return s.method_7960() ? class_1799.field_8037 : s.method_7971(amount);
    }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037; }
    @Override public int method_5439() { return stacks.size(); }
    @Override public class_1799 method_5441(int slot) { class_1799 s = method_5438(slot); method_5447(slot, class_1799.field_8037); return s; }
    @Override public boolean method_5442() { return stacks.stream().allMatch(class_1799::method_7960); }
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); method_5431(); }
    @Override public void method_5448() { for (int i = 0; i < stacks.size(); i++) stacks.set(i, class_1799.field_8037); }
}
