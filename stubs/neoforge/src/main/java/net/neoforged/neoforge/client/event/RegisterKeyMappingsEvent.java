package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's RegisterKeyMappingsEvent: mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event {
    /** The stand-in's key mappings take key states from when they are made, so there is nothing more to add. */
    public void register(KeyMapping key) {
    }
}
