/*
 * Reads and writes its own plain key = value lines under [group] headers, unlike NeoForge's class,
 * which uses a full TOML parser; only boolean and ranged int values can be defined here.
 */
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for NeoForge's ModConfigSpec: typed values in groups, read from and written to a TOML file. A value the
 * file lacks, or gives unreadable or out of range, takes its default; the file is then written back complete.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** The loader: reads the file (creating it when missing). */
    public synchronized void load(Path file) {
        Map<String, String> read = new HashMap<>();
        String group = "";
        try {
            for (String raw : Files.isRegularFile(file) ? Files.readAllLines(file) : List.<String>of()) {
                String line = raw.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) group = line.substring(1, line.length() - 1).trim();
                else if (!line.startsWith("#") && eq > 0) read.put(group + "." + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> v : values) v.load(read.get(v.group + "." + v.key));
        this.file = file;
        save();
    }

    synchronized void save() {
        StringBuilder sb = new StringBuilder();
        String open = null;
        for (ConfigValue<?> v : values) {
            if (!v.group.equals(open)) sb.append(open == null ? "" : "\n").append('[').append(open = v.group).append("]\n");
            if (v.comment != null) sb.append("\t#").append(v.comment.replace("\n", "\n\t#")).append('\n');
            sb.append('\t').append(v.key).append(" = ").append(v.value).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /**
         * A comment set just before push is not given to the group here, unlike NeoForge, where it
         * describes that group; it stays and goes to the next value defined.
         */
        public Builder push(String group) {
            path.add(group);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** The comment of the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(this, key, def));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(this, key, def, min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(v -> v.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            comment = null;
            return v;
        }
    }

    public static class ConfigValue<T> {
        final String group;
        final String key;
        final String comment;
        private final T def;
        /** The value a text of the file gives, or null when it gives none valid. */
        private final Function<String, T> parse;
        ModConfigSpec spec;
        T value;

        ConfigValue(Builder b, String key, T def, Function<String, T> parse) {
            this.group = String.join(".", b.path);
            this.key = key;
            this.comment = b.comment;
            this.def = def;
            this.parse = parse;
        }

        void load(String text) {
            T v = text == null ? null : parse.apply(text);
            value = v == null ? def : v;
        }

        public T get() {
            if (spec == null || spec.file == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the whole config file. */
        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder b, String key, boolean def) {
            super(b, key, def, t -> t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder b, String key, int def, int min, int max) {
            super(b, key, def, t -> {
                try {
                    int v = Integer.parseInt(t);
                    return v < min || v > max ? null : v;
                } catch (NumberFormatException e) {
                    return null;
                }
            });
        }
    }
}
