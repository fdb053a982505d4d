package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's item/Item: an item kind with its stack size and use time. */
public class class_1792 implements class_1935 {
    /** The item for each block with a block item (filled by BlockItem). */
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();
    private final int maxCount;
    /** Ticks a use lasts (eating, drinking, blocking); 0 for instant use. */
    int useTicks;

    public class_1792(class_1792.class_1793 settings) { this.maxCount = settings.maxCount; }

    /** fromBlock: the block's item, AIR when it has none. */
    public static class_1792 fromBlock(class_2248 block) { return BLOCK_ITEMS.getOrDefault(block, class_1802.field_8162); }

    /** asItem */ @Override public class_1792 method_8389() { return this; }
    /** getRegistryEntry: null while unregistered. */ public class_6880.class_6883<class_1792> method_40131() { return class_7923.field_41178.entryOf(this); }
    /** getName: translated "item.ns.path". */ public class_2561 method_7848() { return class_2561.method_43471(key("item")); }
    /** appendTooltip */ public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) { }
    /** getMaxCount */ public int method_7882() { return maxCount; }

    /** The translation key "kind.ns.path" for the registered id. */
    String key(String kind) {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return kind + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    /** Stand-in for Minecraft's item/Item$Settings. */
    public static class class_1793 {
        int maxCount = 64;

        /** maxCount */ public class_1792.class_1793 method_7889(int count) { maxCount = count; return this; }
    }
    /** Stand-in for Minecraft's item/Item$TooltipContext. */
    public interface class_9635 {
    }
}
