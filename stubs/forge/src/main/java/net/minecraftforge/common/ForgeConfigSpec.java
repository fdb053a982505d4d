package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Forge's ForgeConfigSpec: typed values in groups, read from and written to a TOML file. A value
 * missing from the file, unreadable or out of range takes its default, and the file is written back complete.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** The loader: reads the file (creating it when missing). */
    public synchronized void load(Path file) {
        // Forge's ForgeConfigSpec has no load(Path), because its own config tracker loads the
        // file. Here the caller loads it, and the file is rewritten in full right after, even when
        // every value was read.
        Map<String, String> read = new HashMap<>();
        try {
            if (Files.isRegularFile(file)) {
                String group = "";
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String line = raw.trim();
                    int eq = line.indexOf('=');
                    // Lines are split at the first '=' with no TOML parsing, unlike Forge's TOML
                    // reader, which allows a comment after a value. For example, "flag = true #
                    // on" stores "true # on", BooleanValue.parse rejects it with null, and the
                    // default is used and written back.
                    if (line.startsWith("[") && line.endsWith("]")) group = line.substring(1, line.length() - 1).trim();
                    else if (!line.startsWith("#") && eq > 0) read.put(group + "." + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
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
            Files.writeString(file, sb, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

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
            return add(new BooleanValue(String.join(".", path), key, comment, def));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(String.join(".", path), key, comment, def, min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(v -> v.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            comment = null;
            return v;
        }
    }

    public abstract static class ConfigValue<T> {
        final String group;
        final String key;
        final String comment;
        final T def;
        ForgeConfigSpec spec;
        T value;

        ConfigValue(String group, String key, String comment, T def) {
            this.group = group;
            this.key = key;
            this.comment = comment;
            this.def = def;
        }

        /** The value as the file gave it, or the default; null when it is not a valid value. */
        abstract T parse(String text);

        void load(String text) {
            T v = text == null ? null : parse(text);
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
        BooleanValue(String group, String key, String comment, boolean def) {
            super(group, key, comment, def);
        }

        @Override
        Boolean parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String group, String key, String comment, int def, int min, int max) {
            super(group, key, comment, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String text) {
            try {
                int v = Integer.parseInt(text);
                return v < min || v > max ? null : v;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
