package net.minecraft;

import java.util.Optional;
import java.util.function.BiFunction;

/** Stand-in for Minecraft's screen/ScreenHandlerContext: the world and block position a menu belongs to. */
public interface class_3914 {
    /** get: the function's result at the world and position (empty without them). */
    <T> Optional<T> get(BiFunction<class_1937, class_2338, T> fn);

    /** get, or the default without a world and position. */
    default <T> T get(BiFunction<class_1937, class_2338, T> fn, T defaultValue) { return get(fn).orElse(defaultValue); }

    /** create */ static class_3914 method_17392(class_1937 world, class_2338 pos) {
        return new class_3914() {
            @Override public <T> Optional<T> get(BiFunction<class_1937, class_2338, T> fn) { return Optional.ofNullable(fn.apply(world, pos)); }
        };
    }
}
