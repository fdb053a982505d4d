package net.minecraft;

/** Stand-in for Minecraft's inventory/Inventory. */
public interface class_1263 extends class_3829 {
    /** markDirty */ void method_5431();
    /** removeStack */ class_1799 method_5434(int slot, int amount);
    /** getStack */ class_1799 method_5438(int slot);
    /** size */ int method_5439();
    /** removeStack */ class_1799 method_5441(int slot);
    /** isEmpty */ boolean method_5442();
    /** canPlayerUse */ boolean method_5443(class_1657 player);
    /** getMaxCountPerStack */ default int method_5444() { return 64; }
    /** setStack */ void method_5447(int slot, class_1799 stack);
}
