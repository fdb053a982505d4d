package net.minecraft;

/** Stand-in for Minecraft's component/ComponentHolder. */
public interface class_9322 {
    /** get: null when absent. */ <T> T method_57824(class_9331<? extends T> type);
    /** getOrDefault */ default <T> T method_57825(class_9331<? extends T> type, T fallback) { T v = method_57824(type); return v != null ? v : fallback; }
    /** contains */ default boolean method_57826(class_9331<?> type) { return method_57824(type) != null; }
}
