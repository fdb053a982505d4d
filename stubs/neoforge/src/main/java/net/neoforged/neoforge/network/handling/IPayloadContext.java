package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's IPayloadContext: what a payload handler knows of where the payload arrived. */
public interface IPayloadContext {
    /** On the server the sender; on the client the client's own player. */
    Player player();

    /** Runs the work on the receiving side's main thread (the host already delivers on it, so at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The direction the payload travelled. */
    PacketFlow flow();
}
