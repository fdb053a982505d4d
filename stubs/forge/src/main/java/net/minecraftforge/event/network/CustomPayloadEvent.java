package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Forge's CustomPayloadEvent: here only its Context, what a payload handler knows. */
public class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    /** The receiving side: on the server the sender is known; on the client there is none. */
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public boolean isServerSide() {
            return sender != null;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread (the host's one thread). */
        public void enqueueWork(Runnable work) {
            // Runs at once on the calling thread; Forge queues it for the main thread and returns
            // a future.
            work.run();
        }

        /** Nothing here reports unhandled payloads, so the mark is not kept. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
