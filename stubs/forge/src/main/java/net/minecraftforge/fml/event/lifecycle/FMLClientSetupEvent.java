package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's FMLClientSetupEvent: the client's setup step of mod loading, on the mod bus. */
public class FMLClientSetupEvent extends Event {
    /** Runs the work on the main thread (the host's one thread). */
    public void enqueueWork(Runnable work) {
        // Runs at once; Forge defers it and returns a future.
        work.run();
    }
}
