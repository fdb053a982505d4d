package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** Stand-in for Forge's LazyOptional: a value made on first use, until invalidated. */
public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return valid && supplier != null;
    }

    public Optional<T> resolve() {
        if (!isPresent()) return Optional.empty();
        // A supplier that returns null is asked again on each call and gives empty here, where
        // Forge throws IllegalStateException.
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }

    public void invalidate() {
        valid = false;
    }
}
