package net.minecraft;

/** Stand-in for Minecraft's util/Identifier: a namespace and a path ("ns:path", namespace minecraft by default). */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    /** tryParse: null when the text is not a valid id. */
    public static class_2960 method_12829(java.lang.String id) {
        if (id == null) return null;
        int i = id.indexOf(':');
        return make(i >= 1 ? id.substring(0, i) : "minecraft", i >= 0 ? id.substring(i + 1) : id);
    }
    /** getPath */ public java.lang.String method_12832() { return path; }
    /** getNamespace */ public java.lang.String method_12836() { return namespace; }
    /** of: throws IllegalArgumentException when invalid. */
    public static class_2960 method_60654(java.lang.String id) { return checked(method_12829(id), id); }
    /** of */ public static class_2960 method_60655(java.lang.String ns, java.lang.String path) { return checked(make(ns, path), ns + ":" + path); }

    private static class_2960 make(String ns, String path) {
        return ns.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_./-]*") ? new class_2960(ns, path) : null;
    }
    private static class_2960 checked(class_2960 id, String text) {
        // Minecraft throws InvalidIdentifierException here, which is not an
        // IllegalArgumentException.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + text);
        return id;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2960 i && namespace.equals(i.namespace) && path.equals(i.path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
