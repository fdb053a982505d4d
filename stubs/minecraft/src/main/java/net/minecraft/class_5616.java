package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's client/render/block/entity/BlockEntityRendererFactories: the registered factories. */
public class class_5616 {
    /** The factory registered for each block entity type. */
    public static final Map<class_2591<?>, class_5614<?>> FACTORIES = new HashMap<>();

    /** register */ public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) { FACTORIES.put(type, factory); }
}
