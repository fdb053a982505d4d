package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryOps: ops that know the registries. */
public class class_6903<T> extends com.mojang.serialization.DelegatingOps<T> {
    /**
     * The lookup is ignored.
     */
    public class_6903(com.mojang.serialization.DynamicOps<T> delegate, class_7225.class_7874 lookup) { super(delegate); }
}
