/*
 * Builds a record MapCodec straight from the per-field codecs in Product.build instead of through
 * the library's applicative Instance, so Instance here holds no state and only does grouping.
 */
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Stand-in for DataFixerUpper's codecs/RecordCodecBuilder: one field of record O (its MapCodec and getter). */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    /** The usual form: create(i -> i.group(fields...).apply(i, Constructor::new)). */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    private <T> DataResult<Map<String, T>> encodeField(O record, DynamicOps<T> ops, Map<String, T> into) {
        return codec.encode(getter.apply(record), ops, into);
    }

    /** Gathers the fields of O. */
    public static final class Instance<O> {
        /**
         * Groups of one to six fields exist here, whereas the library's Instance offers group
         * forms for up to sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) { return new P2<>(f1, f2); }
        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) { return new P4<>(f1, f2, f3, f4); }
        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) { return new P5<>(f1, f2, f3, f4, f5); }
        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }
    }

    /** Grouped fields waiting for the constructor; decoding reports every failing field. */
    public static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        @SafeVarargs Product(RecordCodecBuilder<O, ?>... fields) { this.fields = List.of(fields); }

        RecordCodecBuilder<O, O> build(Function<Object[], O> ctor) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    StringBuilder errors = new StringBuilder();
                    for (int k = 0; k < values.length; k++) {
                        DataResult<?> r = fields.get(k).codec.decode(ops, input);
                        if (r.isError()) errors.append(errors.length() > 0 ? "; " : "").append(r.error().get().message());
                        else values[k] = r.result().orElse(null);
                    }
                    String msg = errors.toString();
                    return msg.isEmpty() ? DataResult.success(ctor.apply(values)) : DataResult.error(() -> msg);
                }
                @Override public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> into) {
                    DataResult<Map<String, T>> acc = DataResult.success(into);
                    for (RecordCodecBuilder<O, ?> f : fields) acc = acc.flatMap(m -> f.encodeField(input, ops, m));
                    return acc;
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P1<O, F1> extends Product<O> {
        P1(RecordCodecBuilder<O, F1> f1) { super(f1); }
        /**
         * The Instance argument is ignored here and build alone makes the codec, whereas in the
         * library this Instance is what combines the fields.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<F1, O> fn) { return build(v -> fn.apply((F1) v[0])); }
    }

    @SuppressWarnings("unchecked")
    public static final class P2<O, F1, F2> extends Product<O> {
        P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) { super(f1, f2); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<F1, F2, O> fn) { return build(v -> fn.apply((F1) v[0], (F2) v[1])); }
    }

    @SuppressWarnings("unchecked")
    public static final class P3<O, F1, F2, F3> extends Product<O> {
        P3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) { super(f1, f2, f3); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<F1, F2, F3, O> fn) {
            return build(v -> fn.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P4<O, F1, F2, F3, F4> extends Product<O> {
        P4(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            super(f1, f2, f3, f4);
        }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<F1, F2, F3, F4, O> fn) {
            return build(v -> fn.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P5<O, F1, F2, F3, F4, F5> extends Product<O> {
        P5(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
           RecordCodecBuilder<O, F5> f5) { super(f1, f2, f3, f4, f5); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<F1, F2, F3, F4, F5, O> fn) {
            return build(v -> fn.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P6<O, F1, F2, F3, F4, F5, F6> extends Product<O> {
        P6(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
           RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) { super(f1, f2, f3, f4, f5, f6); }
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function6<F1, F2, F3, F4, F5, F6, O> fn) {
            return build(v -> fn.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5]));
        }
    }
}
