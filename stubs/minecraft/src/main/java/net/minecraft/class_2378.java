package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** Stand-in for Minecraft's registry/Registry: values by id, in registration order, with tags. */
public interface class_2378<T> extends Iterable<T> {
    /** key (Mojang's name, which the Forge and NeoForge glue call) */ class_5321<? extends class_2378<T>> key();
    /** getId: null for an unregistered value (the default id in a defaulted registry). */ class_2960 method_10221(T value);
    /** get: null for an unknown id (the default value in a defaulted registry). */ T method_10223(class_2960 id);
    /** getIds */ Set<class_2960> method_10235();
    /** containsId */ boolean method_10250(class_2960 id);
    /** getOrEmpty */ Optional<T> method_17966(class_2960 id);
    /** getEntryList: the tag's entries, empty when no entry was put in it. */ Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag);
    /** streamEntries */ Stream<class_6880.class_6883<T>> method_40270();
    /** streamTags */ Stream<class_6862<T>> method_40273();
    /** getEntry */ Optional<class_6880.class_6883<T>> method_55841(class_2960 id);
    /** getEntry(value): the value's entry, null when unregistered. */ class_6880.class_6883<T> entryOf(T value);
    /** Puts a registered value in the tag with that id (the host's and tests' way to fill tags). */ void addToTag(class_2960 tagId, T value);

    /** register */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((Simple<V>) registry).add(id, entry);
        return entry;
    }

    /** getCodec: the value as its id string. */
    default Codec<T> method_39673() {
        // An unregistered value encodes as the string "null" (or the default id) here; Minecraft's
        // codec gives an error instead.
        return Codec.STRING.comapFlatMap(s -> {
            class_2960 id = class_2960.method_12829(s);
            Optional<T> v = id == null ? Optional.empty() : method_17966(id);
            return v.isPresent() ? DataResult.success(v.get()) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + s);
        }, v -> String.valueOf(method_10221(v)));
    }

    /** The one implementation; with a default id it behaves as a DefaultedRegistry. */
    final class Simple<T> implements class_7922<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
        private final Map<class_6862<T>, class_6885.class_6888<T>> tags = new LinkedHashMap<>();

        public Simple(class_5321<? extends class_2378<T>> key, class_2960 defaultId) { this.key = key; this.defaultId = defaultId; }

        /**
         * There is no freezing here, so registering never fails after startup, unlike Minecraft's
         * frozen registries.
         */
        void add(class_2960 id, T value) {
            if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key " + id + " to " + this);
            class_6880.class_6883<T> e = new class_6880.class_6883<>(this, class_5321.method_29179(key, id), value);
            byId.put(id, e);
            byValue.put(value, e);
        }

        @Override public class_5321<? extends class_2378<T>> key() { return key; }
        @Override public class_2960 method_10221(T value) {
            class_6880.class_6883<T> e = byValue.get(value);
            return e != null ? e.method_40230().get().method_29177() : defaultId;
        }
        @Override public T method_10223(class_2960 id) {
            class_6880.class_6883<T> e = id == null ? null : byId.get(id);
            if (e == null && defaultId != null) e = byId.get(defaultId);
            return e == null ? null : e.comp_349();
        }
        @Override public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
        @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
        @Override public Optional<T> method_17966(class_2960 id) { return method_55841(id).map(class_6880.class_6883::comp_349); }
        @Override public Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag) { return Optional.ofNullable(tags.get(tag)); }
        @Override public Stream<class_6880.class_6883<T>> method_40270() { return byId.values().stream(); }
        @Override public Stream<class_6862<T>> method_40273() { return tags.keySet().stream(); }
        @Override public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
        @Override public class_6880.class_6883<T> entryOf(T value) { return byValue.get(value); }
        @Override public void addToTag(class_2960 tagId, T value) {
            class_6880.class_6883<T> e = byValue.get(value);
            if (e == null) throw new IllegalArgumentException("Not registered in " + key + ": " + value);
            class_6885.class_6888<T> list = tags.computeIfAbsent(new class_6862<>(key, tagId), class_6885.class_6888::new);
            if (!list.contains(e)) list.entries.add(e);
        }
        @Override public Iterator<T> iterator() { return byId.values().stream().map(class_6880.class_6883::comp_349).iterator(); }
        @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
    }
}
