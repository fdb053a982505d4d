package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryWrapper. */
public interface class_7225<T> {
    /** Stand-in for Minecraft's registry/RegistryWrapper$WrapperLookup. */
    interface class_7874 {
        /** getOps */ default <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> ops) { return new class_6903<>(ops, this); }
    }
}
