package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's component/type/NbtComponent: an unmodifiable compound of custom data. */
public final class class_9279 {
    /** NBT tags written to / read from any format (converted through its ops). */
    public static final Codec<class_2520> NBT = new Codec<>() {
        @Override public <T> DataResult<T> encode(class_2520 in, DynamicOps<T> ops, T prefix) { return DataResult.success(convert(class_2509.field_11560, in, ops)); }
        @Override public <T> DataResult<Pair<class_2520, T>> decode(DynamicOps<T> ops, T in) { return DataResult.success(Pair.of(convert(ops, in, class_2509.field_11560), ops.empty())); }
    };
    /**
     * A tag that is not a compound decodes to an empty compound in this stub, while Minecraft's
     * codec fails on it.
     */
    static final Codec<class_9279> CODEC = NBT.xmap(n -> n instanceof class_2487 c ? method_57456(c) : new class_9279(new class_2487()), c -> c.nbt.method_10553());
    /** DEFAULT */ public static final class_9279 field_49302 = new class_9279(new class_2487());
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) { this.nbt = nbt; }

    /** contains */ public boolean method_57450(String key) { return nbt.method_10545(key); }
    /** of: copies the compound. */ public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.method_10553()); }
    /** copyNbt */ public class_2487 copyNbt() { return nbt.method_10553(); }

    @Override public boolean equals(Object o) { return o instanceof class_9279 c && nbt.equals(c.nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
    @Override public String toString() { return nbt.toString(); }

    /** Rebuilds a value of one format in another: maps, lists, strings, numbers. */
    @SuppressWarnings("unchecked")
    static <A, B> B convert(DynamicOps<A> from, A in, DynamicOps<B> to) {
        if ((Object) from == to) return (B) in;
        Optional<Map<String, A>> map = from.getMap(in).result();
        if (map.isPresent()) {
            Map<String, B> out = new LinkedHashMap<>();
            map.get().forEach((k, v) -> out.put(k, convert(from, v, to)));
            return to.createMap(out);
        }
        Optional<java.util.List<A>> list = from.getList(in).result();
        if (list.isPresent()) return to.createList(list.get().stream().map(v -> convert(from, v, to)).toList());
        Optional<String> s = from.getStringValue(in).result();
        if (s.isPresent()) return to.createString(s.get());
        return from.getNumberValue(in).result().map(to::createNumeric).orElseGet(to::empty);
    }
}
