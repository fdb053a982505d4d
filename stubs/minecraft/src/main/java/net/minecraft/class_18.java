package net.minecraft;

/** Stand-in for Minecraft's world/PersistentState: saved data written to <world>/data/<id>.dat when dirty. */
public abstract class class_18 {
    private boolean dirty;

    /** writeNbt */ public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);
    /** markDirty */ public void method_80() { dirty = true; }
    /** isDirty */ public boolean method_79() { return dirty; }

    /** Writes the state to its file when dirty. */
    void save(java.nio.file.Path file, class_7225.class_7874 registries) throws java.io.IOException {
        if (!dirty) return;
        // Minecraft also writes a DataVersion beside data; this stub writes only data.
        class_2487 root = new class_2487();
        root.method_10566("data", method_75(new class_2487(), registries));
        java.nio.file.Files.createDirectories(file.getParent());
        try (var out = java.nio.file.Files.newOutputStream(file)) { class_2507.method_10634(root, out); }
        dirty = false;
    }

    /** Stand-in for Minecraft's world/PersistentState$Type: how a state is made new and read back. */
    public record class_8645<T extends class_18>(java.util.function.Supplier<T> constructor,
            java.util.function.BiFunction<class_2487, class_7225.class_7874, T> deserializer, Object dataFixType) {
    }
}
