package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's client/world/ClientWorld: the integrated client's view of a server world (reads pass through). */
public class class_638 extends class_1937 {
    private final class_1937 source;

    /** A client view of the given (server) world. */
    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.source = source;
    }

    @Override public net.minecraft.server.MinecraftServer method_8503() { return null; }
    @Override public long method_8510() { return source.method_8510(); }
    @Override public class_2680 method_8320(class_2338 pos) { return source.method_8320(pos); }
    @Override public class_2586 method_8321(class_2338 pos) { return source.method_8321(pos); }
    @Override public class_1267 method_8407() { return source.method_8407(); }
    @Override public List<class_1297> entities() { return source.entities(); }
}
