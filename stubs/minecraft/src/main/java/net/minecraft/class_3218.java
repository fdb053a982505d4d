package net.minecraft;

/** Stand-in for Minecraft's server/world/ServerWorld: a world whose saved data lives under <world>/data. */
public class class_3218 extends class_1937 implements class_5425 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_3215 chunks = new class_3215(this);
    private final class_26 states;
    private final class_5138 structures = new class_5138();

    public class_3218(net.minecraft.server.MinecraftServer server, class_5321<class_1937> key, java.nio.file.Path dataDir) {
        super(key, false);
        this.server = server;
        this.states = new class_26(dataDir, server.method_30611());
    }

    /**
     * A new unmodifiable snapshot each call, filtered from all entities, unlike Minecraft, which
     * returns its live player list.
     */
    @Override public java.util.List<class_3222> method_18456() { return entities.stream().filter(e -> e instanceof class_3222).map(e -> (class_3222) e).toList(); }
    @Override public net.minecraft.server.MinecraftServer method_8503() { return server; }
    /** getChunkManager */ public class_3215 method_14178() { return chunks; }
    /** getPersistentStateManager */ public class_26 method_17983() { return states; }
    /** getStructureAccessor */ public class_5138 method_27056() { return structures; }
    /** spawnNewEntityAndPassengers */ public boolean method_30736(class_1297 e) { return method_8649(e); }
}
