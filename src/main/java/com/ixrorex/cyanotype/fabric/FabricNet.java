/*
 * Adapts the shared network setup to Fabric: register() hands a single FabricNet to
 * ModNetwork.register, which declares each payload through toServer, toClient or both. Every
 * payload type gets its codec registered in the play payload registry for each direction it
 * travels. Server-bound handlers are bound at once as global receivers, with each call wrapped in
 * a ServerCtx. Client-bound handlers are only queued in CLIENT, so binding them depends on CLIENT
 * being read after register() has run.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.platform.NetCtx;
import com.ixrorex.cyanotype.platform.NetRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

final class FabricNet implements NetRegistrar {

    /** Client-bound payloads awaiting handler bind (FabricClientNet). */
    record ClientReg<T extends class_8710>(
            class_8710.class_9154<T> type, BiConsumer<T, NetCtx> handler) {}

    /** Client-bound registrations collected during network registration. */
    static final List<ClientReg<?>> CLIENT = new ArrayList<>();

    /**
     * Calling this more than once appends duplicate entries to CLIENT.
     */
    static void register() {
        ModNetwork.register(new FabricNet());
    }

    private record ServerCtx(ServerPlayNetworking.Context c) implements NetCtx {
        public class_1657 player() { return c.player(); }
        /**
         * Runs the task inline on whatever thread invoked the receiver instead of scheduling it.
         */
        public void enqueue(Runnable task) { task.run(); }
        public boolean isServer() { return true; }
    }

    @Override
    public <T extends class_8710> void toServer(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec,
            BiConsumer<T, NetCtx> handler) {
        PayloadTypeRegistry.playC2S().register(type, codec);
        ServerPlayNetworking.registerGlobalReceiver(type,
                (p, ctx) -> handler.accept(p, new ServerCtx(ctx)));
    }

    @Override
    public <T extends class_8710> void toClient(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec,
            BiConsumer<T, NetCtx> handler) {
        PayloadTypeRegistry.playS2C().register(type, codec);
        // Only the S2C codec is registered here; the handler waits in CLIENT.
        CLIENT.add(new ClientReg<>(type, handler));
    }

    @Override
    public <T extends class_8710> void both(class_8710.class_9154<T> type,
            class_9139<? super class_9129, T> codec,
            BiConsumer<T, NetCtx> handler) {
        PayloadTypeRegistry.playC2S().register(type, codec);
        PayloadTypeRegistry.playS2C().register(type, codec);
        ServerPlayNetworking.registerGlobalReceiver(type,
                (p, ctx) -> handler.accept(p, new ServerCtx(ctx)));
        CLIENT.add(new ClientReg<>(type, handler));
    }
}
