package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's component/ComponentType: an id and the codec its values are saved with. */
public final class class_9331<T> {
    /** Every type by id, for decoding. */
    static final Map<String, class_9331<?>> BY_ID = new LinkedHashMap<>();
    public final String id;
    public final Codec<T> codec;

    class_9331(String id, Codec<T> codec) { this.id = id; this.codec = codec; BY_ID.put(id, this); }

    /** The type with that id (DataComponentTypes loaded first), or null. */
    public static class_9331<?> byId(String id) { return class_9334.field_49628 == null ? null : BY_ID.get(id); }

    @SuppressWarnings("unchecked")
    public <O> DataResult<O> encode(DynamicOps<O> ops, Object value) { return codec.encodeStart(ops, (T) value); }

    @Override public String toString() { return id; }
}
