package net.minecraft;

/** Stand-in for Minecraft's resource/Resource: bytes from a pack. */
public interface class_3298 {
    /** getInputStream */ java.io.InputStream method_14482() throws java.io.IOException;
    /** getPackId */ default String method_14480() { return "vanilla"; }
    /** getReader */ default java.io.BufferedReader method_43039() throws java.io.IOException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(method_14482(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
