package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.platform.NetCtx;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_8710;

/** Client side packet send and receive plumbing for the Fabric API network impl. */
public final class FabricClientNet {

  private FabricClientNet() {}

  /** Fabric client context, queued tasks run immediately. */
  private record ClientCtx(ClientPlayNetworking.Context c) implements NetCtx {
    @Override
    public class_1657 player() {
      return c.player();
    }

    @Override
    public void enqueue(Runnable task) {
      task.run();
    }

    @Override
    public boolean isServer() {
      return false;
    }
  }

  /** Registers the shared client handler table, called once from CyanotypeFabricClient. */
  static void registerHandlers() {
    // Each entry of the shared table becomes one global receiver; calling this twice registers
    // duplicates.
    for (FabricNet.ClientReg<?> r : FabricNet.CLIENT) register(r);
  }

  /**
   * Generic helper keeps the payload type T tied between the registered type and its handler.
   */
  private static <T extends class_8710> void register(FabricNet.ClientReg<T> r) {
    ClientPlayNetworking.registerGlobalReceiver(r.type(),
        (payload, ctx) -> r.handler().accept(payload, new ClientCtx(ctx)));
  }

  /** Client to server send. */
  static void send(class_8710 payload) {
    ClientPlayNetworking.send(payload);
  }
}
