package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's world/PersistentStateManager: states by id, loaded from and saved to a folder. */
public class class_26 {
    private final Path dir;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> states = new LinkedHashMap<>();

    public class_26(Path dir, class_7225.class_7874 registries) {
        this.dir = dir;
        this.registries = registries;
    }

    /** getOrCreate */ @SuppressWarnings("unchecked") public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) states.computeIfAbsent(id, k -> {
            Path f = dir.resolve(k + ".dat");
            if (Files.isRegularFile(f)) {
                try (var in = Files.newInputStream(f)) {
                    // A failed read throws here, where Minecraft logs it and starts a new state;
                    // the data-fix type is ignored.
                    return type.deserializer().apply(class_2507.method_10629(in, new class_2505(Long.MAX_VALUE)).method_10562("data"), registries);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            return type.constructor().get();
        });
    }

    /** Writes every dirty state. */
    public void save() {
        states.forEach((id, s) -> {
            try { s.save(dir.resolve(id + ".dat"), registries); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        });
    }
}
