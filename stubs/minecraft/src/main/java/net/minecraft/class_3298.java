package net.minecraft;

/** Stand-in for Minecraft's resource/Resource. */
public interface class_3298 {
    /** getPackId */ default java.lang.String method_14480() { return null; }
    /** getInputStream */ default java.io.InputStream method_14482() { return null; }
    /** getReader */ default java.io.BufferedReader method_43039() { return null; }
}
