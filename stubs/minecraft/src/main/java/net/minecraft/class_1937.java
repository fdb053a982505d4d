/*
 * Keeps blocks, block entities and entities in plain maps with no chunks or terrain, so any unset
 * position reads as air.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in for Minecraft's world/World: blocks and block entities by position, entities, time; no terrain. */
public abstract class class_1937 implements class_1936, class_1924, class_1945 {
    final Map<class_2338, class_2680> blocks = new HashMap<>();
    public final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    public final List<class_1297> entities = new ArrayList<>();
    private final class_5321<class_1937> key;
    /** The difficulty (set by the host). */
    public class_1267 difficulty = class_1267.field_5802;
    /** Game time in ticks. */
    public long time;
    /** random */ public final class_5819 field_9229 = new class_5819();
    /** isClient */ public final boolean field_9236;

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.field_9236 = client;
    }

    /** Sets a block, replacing its block entity with the new block's own. */
    public void setBlock(class_2338 pos, class_2680 state) {
        class_2586 old = blockEntities.remove(pos);
        if (old != null) old.field_11863 = null;
        if (state == null || state.method_26215()) { blocks.remove(pos); return; }
        blocks.put(pos, state);
        if (state.method_26204() instanceof class_2343 p) {
            class_2586 be = p.method_10123(pos, state);
            if (be != null) {
                be.field_11863 = this;
                blockEntities.put(pos, be);
            }
        }
    }

    /** Runs every block entity's ticker once, ages the entities (their effects and items in use) and advances time. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        time++;
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            class_2680 st = blocks.get(be.method_11016());
            if (st != null && st.method_26204() instanceof class_2343 p) {
                class_5558 t = p.method_31645(this, st, be.method_11017());
                if (t != null) t.method_31662(this, be.method_11016(), st, be);
            }
        }
        for (class_1297 e : new ArrayList<>(entities)) {
            e.field_6012++;
            if (e instanceof class_1309 l) { l.tickEffects(); l.tickUsing(); }
        }
    }

    /** Every entity in the world. */
    public List<class_1297> entities() { return entities; }

    /** getRegistryKey */ public class_5321<class_1937> method_27983() { return key; }
    /** playSound */ public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) { }
    /** updateListeners */ public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { }
    /** getRecipeManager */ public class_1863 method_8433() { return method_8503() == null ? new class_1863() : method_8503().method_3772(); }
    /** playSound */ public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean distance) { }
    /** getTime */ public long method_8510() { return time; }
    @Override public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, class_2246.field_10124.method_9564()); }
    @Override public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }
    /** NeoForge's block capability look-up (patched onto levels by NeoForge): the block entity at pos answers, or null. */
    public <T, C> T getCapability(standin.CapabilityLookup<T> cap, class_2338 pos, C context) {
        class_2586 be = method_8321(pos);
        return be == null ? null : cap.find(be, context);
    }
    @Override public class_1267 method_8407() { return difficulty; }
    /**
     * Returns a fresh default difficulty for every position, where Minecraft derives local
     * difficulty from the world's time and the chunk.
     */
    @Override public class_1266 method_8404(class_2338 pos) { return new class_1266(); }
    /**
     * Plays nothing, unlike Minecraft, which sends the sound to nearby players.
     */
    @Override public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { }
    /**
     * Every position lies in plains here, where Minecraft reads the biome from the chunk.
     */
    @Override public class_6880<class_1959> method_23753(class_2338 pos) { return class_1959.PLAINS; }
    /**
     * Always accepts the entity, unlike Minecraft, which can refuse a spawn.
     */
    @Override public boolean method_8649(class_1297 e) { e.world = this; entities.add(e); return true; }
    @Override public List<? extends class_1657> method_18456() { return entities.stream().filter(e -> e instanceof class_1657).map(e -> (class_1657) e).toList(); }
    @Override public <T extends class_1297> List<T> method_18467(Class<T> cls, class_238 box) { return method_8390(cls, box, e -> !e.method_7325()); }
    @Override public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> p) {
        return entities.stream().filter(e -> e != except && inside(box, e) && p.test(e)).toList();
    }
    @Override public <T extends class_1297> List<T> method_8390(Class<T> cls, class_238 box, Predicate<? super T> p) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).filter(e -> inside(box, e) && p.test(e)).toList();
    }

    /**
     * Tests only the entity's position point, where Minecraft's entity queries test bounding box
     * intersection.
     */
    private static boolean inside(class_238 b, class_1297 e) { return b.method_1006(new class_243(e.x, e.y, e.z)); }
}
