package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_5455;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Payload type already registered: " + id);
    }

    /** Whether a codec is registered for this type. */
    public boolean has(class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    /** Writes the payload with its codec into a fresh buffer and reads it back, as the wire would. */
    public class_8710 roundTrip(class_8710 payload, class_5455 registries) {
        class_9139<? super class_9129, ?> codec = codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + payload.method_56479());
        class_9129 buf = new class_9129(Unpooled.buffer(), registries);
        encode(codec, buf, payload);
        return (class_8710) codec.decode(buf);
    }

    @SuppressWarnings("unchecked")
    private static <V> void encode(class_9139<? super class_9129, V> codec, class_9129 buf, class_8710 payload) {
        codec.encode(buf, (V) payload);
    }
}
