package net.minecraft;

import java.io.IOException;

/** Stand-in for Minecraft's client/gl/ShaderProgram: never compiles, so callers fall back to their plain drawing. */
public class class_5944 implements AutoCloseable {
    public class_5944(class_5912 factory, String name, class_293 format) throws IOException {
        throw new IOException("Shader " + name + ": the stand-in has no GPU");
    }

    /** Forge/NeoForge's constructor by resource id. */
    public class_5944(class_5912 factory, class_2960 id, class_293 format) throws IOException {
        this(factory, id.toString(), format);
    }

    /** getUniform */ public class_284 method_34582(String name) { return new class_284(); }

    @Override public void close() { }
}
