package net.minecraft;

/** Stand-in for Minecraft's network/codec/PacketCodec: reads a value from, and writes it to, a byte buffer. */
public interface class_9139<B, V> {
    /** decode (Yarn/Mojang name; the intermediary one is not in mc-names.tsv) */
    V decode(B buf);

    /** encode (Yarn/Mojang name; the intermediary one is not in mc-names.tsv) */
    void encode(B buf, V value);

    /** tuple: five parts written and read in order, then joined by {@code to}. */
    public static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(
            class_9139<? super B, T1> c1, java.util.function.Function<C, T1> f1,
            class_9139<? super B, T2> c2, java.util.function.Function<C, T2> f2,
            class_9139<? super B, T3> c3, java.util.function.Function<C, T3> f3,
            class_9139<? super B, T4> c4, java.util.function.Function<C, T4> f4,
            class_9139<? super B, T5> c5, java.util.function.Function<C, T5> f5,
            com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, C> to) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 a = c1.decode(buf);
                T2 b = c2.decode(buf);
                T3 c = c3.decode(buf);
                T4 d = c4.decode(buf);
                return to.apply(a, b, c, d, c5.decode(buf));
            }

            @Override
            public void encode(B buf, C v) {
                c1.encode(buf, f1.apply(v));
                c2.encode(buf, f2.apply(v));
                c3.encode(buf, f3.apply(v));
                c4.encode(buf, f4.apply(v));
                c5.encode(buf, f5.apply(v));
            }
        };
    }
}
