package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's registry/entry/RegistryEntry: a value, with its key and tags when registered. */
public interface class_6880<T> {
    /** value */ T comp_349();
    /** isIn */ default boolean method_40220(class_6862<T> tag) { return false; }
    /** matchesId */ default boolean method_40226(class_2960 id) { return false; }
    /** hasKeyAndValue */ default boolean method_40227() { return true; }
    /** getKey */ default Optional<class_5321<T>> method_40230() { return Optional.empty(); }

    /** Stand-in for Minecraft's registry/entry/RegistryEntry$Direct: a bare value, in no registry. */
    record class_6881<T>(T comp_349) implements class_6880<T> { }

    /** Stand-in for Minecraft's registry/entry/RegistryEntry$Reference: a registered value; tags come from its registry. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2378<T> registry;
        private final class_5321<T> key;
        private final T value;

        class_6883(class_2378<T> registry, class_5321<T> key, T value) { this.registry = registry; this.key = key; this.value = value; }

        @Override public T comp_349() { return value; }
        /**
         * Tags come from the registry's list; Minecraft checks the reference's own bound tags,
         * throwing if unbound.
         */
        @Override public boolean method_40220(class_6862<T> tag) { return registry.method_40266(tag).map(l -> l.contains(this)).orElse(false); }
        @Override public boolean method_40226(class_2960 id) { return key.method_29177().equals(id); }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
