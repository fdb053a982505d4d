package net.minecraft;

/** Stand-in for Minecraft's block/entity/BlockEntityType. */
public class class_2591<T extends class_2586> {
    /** Stand-in for Minecraft's block/entity/BlockEntityType$Builder. */
    public static class class_2592<T extends class_2586> {
        /** build */ public class_2591 method_11034(com.mojang.datafixers.types.Type a0) { return null; }
        /** create */ public class_2591.class_2592 method_20528(class_2591.class_5559 a0, class_2248[] a1) { return null; }
    }
    /** Stand-in for Minecraft's block/entity/BlockEntityType$BlockEntityFactory. */
    public static interface class_5559<T extends class_2586> {
    }
}
