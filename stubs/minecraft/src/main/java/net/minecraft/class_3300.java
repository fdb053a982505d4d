package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

/** Stand-in for Minecraft's resource/ResourceManager. */
public interface class_3300 extends class_5912 {
    /** findResources */ Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowed);
    /** getAllResources */ List<class_3298> method_14489(class_2960 id);

    /** The resources of one type ("data" or "assets") found on the class path: <type>/<namespace>/<path>. */
    class ClassPath implements class_3300 {
        private final String type;

        public ClassPath(String type) { this.type = type; }

        /**
         * Rescans every class-path directory and jar and reads each matching file fully into
         * memory on every call, where Minecraft reads from packs it has already loaded.
         */
        private Map<class_2960, List<class_3298>> all() {
            Map<class_2960, List<class_3298>> m = new TreeMap<>(java.util.Comparator.comparing(class_2960::toString));
            for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File f = new File(e);
                try {
                    if (f.isDirectory()) {
                        Path root = f.toPath().resolve(type);
                        if (!Files.isDirectory(root)) continue;
                        try (var s = Files.walk(root)) {
                            for (Path p : s.filter(Files::isRegularFile).toList()) {
                                String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                                byte[] data = Files.readAllBytes(p);
                                put(m, rel, data);
                            }
                        }
                    } else if (f.isFile() && e.endsWith(".jar")) {
                        try (ZipFile z = new ZipFile(f)) {
                            for (var en : java.util.Collections.list(z.entries()))
                                if (!en.isDirectory() && en.getName().startsWith(type + "/"))
                                    put(m, en.getName().substring(type.length() + 1), z.getInputStream(en).readAllBytes());
                        }
                    }
                } catch (IOException ignored) {
                }
            }
            return m;
        }

        private static void put(Map<class_2960, List<class_3298>> m, String rel, byte[] data) {
            int slash = rel.indexOf('/');
            if (slash < 0) return;
            class_2960 id = class_2960.method_60655(rel.substring(0, slash), rel.substring(slash + 1));
            m.computeIfAbsent(id, k -> new ArrayList<>()).add(() -> new java.io.ByteArrayInputStream(data));
        }

        @Override public Map<class_2960, class_3298> method_14488(String start, Predicate<class_2960> allowed) {
            Map<class_2960, class_3298> r = new TreeMap<>(java.util.Comparator.comparing(class_2960::toString));
            all().forEach((id, l) -> { if (id.method_12832().startsWith(start + "/") && allowed.test(id)) r.put(id, l.get(l.size() - 1)); });
            return r;
        }
        @Override public List<class_3298> method_14489(class_2960 id) { return all().getOrDefault(id, List.of()); }
        @Override public Optional<class_3298> method_14486(class_2960 id) { List<class_3298> l = method_14489(id); return l.isEmpty() ? Optional.empty() : Optional.of(l.get(l.size() - 1)); }
    }
}
