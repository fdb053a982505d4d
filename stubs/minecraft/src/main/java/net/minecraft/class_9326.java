package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's component/ComponentChanges: components set on top of a default (removals not modelled). */
public record class_9326(Map<class_9331<?>, Object> changes) {
    /** EMPTY */ public static final class_9326 field_49588 = new class_9326(Map.of());
    /** CODEC: a map of component id to value; unknown ids are skipped. */
    public static final Codec<class_9326> field_49589 = new Codec<>() {
        @Override public <T> DataResult<T> encode(class_9326 in, DynamicOps<T> ops, T prefix) {
            Map<String, T> m = new LinkedHashMap<>();
            in.changes.forEach((type, v) -> type.encode(ops, v).result().ifPresent(t -> m.put(type.id, t)));
            return DataResult.success(ops.createMap(m));
        }
        @Override public <T> DataResult<Pair<class_9326, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(m -> {
                Map<class_9331<?>, Object> out = new LinkedHashMap<>();
                m.forEach((k, v) -> {
                    class_9331<?> type = class_9331.byId(k);
                    // An unknown id, or a value its codec rejects, is dropped silently here, where
                    // Minecraft's codec reports a decoding error.
                    if (type != null) type.codec.parse(ops, v).result().ifPresent(x -> out.put(type, x));
                });
                return Pair.of(new class_9326(Map.copyOf(out)), ops.empty());
            });
        }
    };
}
