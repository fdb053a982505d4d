package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryWrapper. */
public interface class_7225<T> {
    /** Stand-in for Minecraft's registry/RegistryWrapper$WrapperLookup. */
    public static interface class_7874 {
        /** getOps */ default class_6903 method_57093(com.mojang.serialization.DynamicOps a0) { return null; }
    }
}
