package net.neoforged.neoforge.capabilities;

/** Stand-in for NeoForge's ICapabilityProvider: gives an object's handler for a context, or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
