package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's server/world/ServerChunkManager: every chunk counts as loaded. */
public class class_3215 implements class_2802 {
    private final class_1937 world;

    public class_3215(class_1937 world) { this.world = world; }

    /**
     * Never null, unlike Minecraft's, which returns null when unloaded.
     */
    @Override public class_2818 method_21730(int x, int z) {
        Map<class_2338, class_2586> m = new LinkedHashMap<>();
        world.blockEntities.forEach((p, be) -> { if (p.method_10263() >> 4 == x && p.method_10260() >> 4 == z) m.put(p, be); });
        return new class_2818(m);
    }
}
