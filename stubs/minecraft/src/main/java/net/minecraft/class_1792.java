package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's item/Item: an item kind with its stack size and use time. */
public class class_1792 implements class_1935 {
    private final int maxCount;
    /** Ticks a use lasts (eating, drinking, blocking); 0 for instant use. */
    public int useTicks;

    public class_1792(class_1792.class_1793 settings) { this.maxCount = settings.maxCount; }

    /** asItem */ @Override public class_1792 method_8389() { return this; }
    /** getRegistryEntry: null while unregistered. */ public class_6880.class_6883<class_1792> method_40131() { return class_7923.field_41178.entryOf(this); }
    /** getName: translated "item.ns.path". */ public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832().replace('/', '.'));
    }
    /** appendTooltip */ public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) { }
    /** getMaxCount */ public int method_7882() { return maxCount; }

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
