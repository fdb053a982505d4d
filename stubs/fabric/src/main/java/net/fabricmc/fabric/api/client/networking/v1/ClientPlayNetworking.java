package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers and sending. */
public final class ClientPlayNetworking {
    /** Set by the host: carries each C2S payload (already through its codec) to ServerPlayNetworking.receive on the server thread; unset drops it. */
    public static Consumer<class_8710> toServer;
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** False when the type already has a receiver; throws when it has no S2C codec. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().has(type)) throw new IllegalArgumentException("No S2C codec for " + type);
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Sends even with no connection; Fabric API throws IllegalStateException when not in game.
     */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_746 player = client == null ? null : client.field_1724;
        class_8710 copy = PayloadTypeRegistry.playC2S().roundTrip(payload, player == null ? null : player.method_56673());
        if (toServer != null) toServer.accept(copy);
    }

    /** Called by the host on the client thread: hands an S2C payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_310 client, class_8710 payload) {
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (h != null) h.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a receiver knows about this client. */
    @FunctionalInterface
    public interface Context {
        class_310 client();

        default class_746 player() {
            return client().field_1724;
        }
    }
}
