package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

/** Stand-in for DataFixerUpper's util/Either: holds a left or a right value. */
public final class Either<L, R> {
    private final Optional<L> left;
    private final Optional<R> right;

    private Either(Optional<L> left, Optional<R> right) { this.left = left; this.right = right; }

    public static <L, R> Either<L, R> left(L value) { return new Either<>(Optional.of(value), Optional.empty()); }
    public static <L, R> Either<L, R> right(R value) { return new Either<>(Optional.empty(), Optional.of(value)); }
    public Optional<L> left() { return left; }
    public Optional<R> right() { return right; }

    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return left.isPresent() ? l.apply(left.get()) : r.apply(right.get());
    }

    /**
     * Without equals or hashCode, these compare by identity, unlike DataFixerUpper's Left and
     * Right, which compare by value.
     */
    @Override public String toString() { return left.map(l -> "Left[" + l + "]").orElseGet(() -> "Right[" + right.get() + "]"); }
}
