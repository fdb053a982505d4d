package net.minecraft;

/** Stand-in for Minecraft's item/Item. */
public class class_1792 implements class_1935 {
    /** getRegistryEntry */ public class_6880.class_6883 method_40131() { return null; }
    /** getName */ public class_2561 method_7848() { return null; }
    /** appendTooltip */ public void method_7851(class_1799 a0, class_1792.class_9635 a1, java.util.List a2, class_1836 a3) {  }
    /** getMaxCount */ public int method_7882() { return 0; }
    /** Stand-in for Minecraft's item/Item$Settings. */
    public static class class_1793 {
        /** maxCount */ public class_1792.class_1793 method_7889(int a0) { return null; }
    }
    /** Stand-in for Minecraft's item/Item$TooltipContext. */
    public static interface class_9635 {
    }
}
