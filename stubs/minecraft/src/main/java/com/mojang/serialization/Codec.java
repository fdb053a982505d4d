package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Stand-in for DataFixerUpper's Codec: encodes A into, and decodes it from, any DynamicOps format. */
public interface Codec<A> {
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Boolean> BOOL = primitive(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = primitive(DynamicOps::createInt, (o, t) -> o.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = primitive(DynamicOps::createLong, (o, t) -> o.getNumberValue(t).map(Number::longValue));
    Codec<Float> FLOAT = primitive(DynamicOps::createFloat, (o, t) -> o.getNumberValue(t).map(Number::floatValue));
    Codec<Double> DOUBLE = primitive(DynamicOps::createDouble, (o, t) -> o.getNumberValue(t).map(Number::doubleValue));

    /** Writes input on top of prefix (ops.empty() for a fresh value). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Reads a value; the pair's second is what input had left over. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends DataResult<A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of(s, p.getSecond())));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** Rejects, both ways, values the check turns into an error. */
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                DataResult<List<T>> acc = DataResult.success(new ArrayList<>());
                for (A a : input) acc = acc.flatMap(l -> self.encodeStart(ops, a).map(t -> { l.add(t); return l; }));
                // prefix is ignored and a fresh list is made, unlike DataFixerUpper, which appends
                // the encoded elements onto prefix.
                return acc.map(ops::createList);
            }
            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(in -> {
                    DataResult<List<A>> acc = DataResult.success(new ArrayList<>());
                    // The first element that fails turns the whole result into that bare error,
                    // whereas DataFixerUpper keeps decoding and returns the good elements as a
                    // partial result alongside the messages.
                    for (T t : in) acc = acc.flatMap(l -> self.parse(ops, t).map(a -> { l.add(a); return l; }));
                    return acc.map(l -> Pair.of(l, ops.empty()));
                });
            }
        };
    }

    /** A map whose keys are written as strings through keyCodec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                DataResult<Map<String, T>> acc = DataResult.success(new LinkedHashMap<>());
                for (Map.Entry<K, V> e : input.entrySet())
                    acc = acc.flatMap(m -> keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue)
                            .flatMap(k -> valueCodec.encodeStart(ops, e.getValue()).map(v -> { m.put(k, v); return m; })));
                // prefix is ignored here; DataFixerUpper builds the map onto prefix.
                return acc.map(ops::createMap);
            }
            @Override public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(in -> {
                    DataResult<Map<K, V>> acc = DataResult.success(new LinkedHashMap<>());
                    // Stops at the first bad entry with no partial map, whereas DataFixerUpper
                    // keeps the entries that do decode as a partial result.
                    for (Map.Entry<String, T> e : in.entrySet())
                        acc = acc.flatMap(m -> keyCodec.parse(ops, ops.createString(e.getKey()))
                                .flatMap(k -> valueCodec.parse(ops, e.getValue()).map(v -> { m.put(k, v); return m; })));
                    return acc.map(m -> Pair.of(m, ops.empty()));
                });
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(i -> i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"));
    }

    /** A required field: decoding fails when the key is missing. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T t = input.get(name);
                return t == null ? DataResult.error(() -> "No key " + name + " in " + input.keySet()) : self.parse(ops, t);
            }
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encodeStart(ops, input).map(t -> { into.put(name, t); return into; });
            }
        };
    }

    /** A field that may be missing; a present but broken value is still an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input).map(Optional::of) : DataResult.success(Optional.empty());
            }
            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> into) {
                return input.isPresent() ? field.encode(input.get(), ops, into) : DataResult.success(into);
            }
        };
    }

    /** Missing reads as defaultValue; a value equal to it is left out when writing. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, A, Object> write,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // prefix is ignored here, whereas DataFixerUpper's primitive codecs pass it
                // through mergeToPrimitive, which fails when prefix is not empty; in this stub,
                // writing a primitive onto a non-empty prefix still succeeds.
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, input));
            }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, ops.empty()));
            }
        };
    }
}
