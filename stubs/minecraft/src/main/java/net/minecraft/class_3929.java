package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's client/gui/screen/ingame/HandledScreens: which screen shows each menu type. */
public class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    /** register */
    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        // A second registration replaces the first here; Minecraft throws on a duplicate.
        PROVIDERS.put(type, provider);
    }

    /** The screen registered for this menu's type, made for it; null when none is registered. */
    @SuppressWarnings("unchecked")
    public static class_437 create(class_1703 handler, class_1661 inventory, class_2561 title) {
        class_3930<class_1703, ?> p = (class_3930<class_1703, ?>) PROVIDERS.get(handler.getType());
        return p == null ? null : p.method_17543(handler, inventory, title);
    }

    /** Stand-in for Minecraft's HandledScreens.Provider: makes the screen for a menu. */
    @FunctionalInterface
    public interface class_3930<M extends class_1703, U extends class_437> {
        /** create */ U method_17543(M handler, class_1661 inventory, class_2561 title);
    }
}
