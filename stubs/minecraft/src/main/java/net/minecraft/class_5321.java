package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryKey: a value's id within the registry named by registry id. */
public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");
    private final class_2960 registry;
    private final class_2960 value;

    /**
     * Not interned like Minecraft's keys: compare with equals, not ==.
     */
    private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }

    /** getValue */ public class_2960 method_29177() { return value; }
    /** The id of the registry this key belongs to. */ public class_2960 getRegistry() { return registry; }
    /** of */ public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) { return new class_5321<>(registry.value, id); }
    /** ofRegistry: the key naming a registry. */ public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) { return new class_5321<>(ROOT, id); }

    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && registry.equals(k.registry) && value.equals(k.value); }
    @Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
