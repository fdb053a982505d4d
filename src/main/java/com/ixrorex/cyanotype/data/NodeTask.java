package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

public class NodeTask {
    public String type;
    public List<String> args = new ArrayList<>();

    public enum Kind {
        // hand-rendered kinds (no editor metadata)
        ITEM("item", 2),
        XP("xp", 1),
        HAVE("have", 2),
        KILL("kill", 2),
        ADVANCEMENT("advancement", 1),
        LOOK("look", 2),
        LOCATION("location", 5),
        STRUCTURE("structure", 1),
        BIOME("biome", 1),
        DIMENSION("dimension", 1),
        TIMER("timer", 1),
        STAGE("stage", 1),
        STAT("stat", 3),
        CHECK("check", 1),
        LAB_LEVEL("lab_level", 1),
        FEED_ITEM("feed_item", 2),
        FLUID("fluid", 2),
        ENERGY("energy", 1),
        NEAR_ITEM("near_item", 3),
        NEAR_ENTITY("near_entity", 3),
        PLACED("placed", 2),
        PLACED_NEW("placed_new", 2),
        // generic kinds: declarative hints, defaults and numeric field mask

        /** Source id and amount. */
        SOURCE("source", 2, 1, true, "",
                h("source id  (mana, eu, ...)", "amount"),
                h("mana", "1000"), 0b10),
        /** Currency id, amount, spend | keep. */
        CURRENCY("currency", 3, 1, true, "",
                h("currency id", "amount", "spend | keep"),
                h("", "10", "spend"), 0b10),
        /** Item, count, auto | manual. */
        SOCKET("socket", 3, -1, false, "item",
                h("minecraft:amethyst_shard  |  #c:gems", "count", "auto | manual"),
                h("", "1", "auto"), 0b10),
        /** Item, count, radius, consume | keep. */
        CONTAINER("container", 4, 1, true, "item",
                h("minecraft:diamond  |  #c:gems", "count", "radius", "consume | keep"),
                h("", "1", "6", "keep"), 0b110),
        /** Entity, count, hand, optional held item. */
        INTERACT_ENTITY("interact_entity", 4, 1, true, "entity",
                h("minecraft:villager  |  #minecraft:undead", "count", "hand: any | main | off", "held item (optional)"),
                h("minecraft:cow", "1", "any", ""), 0b10),
        /** Attribute id and minimum value. */
        ATTRIBUTE("attribute", 2, -1, false, "",
                h("minecraft:generic.max_health", "at least"),
                h("minecraft:generic.max_health", "30"), 0b10),
        /** Entity, count, optional weapon, biome, dimension and structure. */
        ADV_KILL("adv_kill", 6, 1, true, "entity",
                h("minecraft:zombie  |  #minecraft:undead", "count", "weapon item (optional)",
                        "biome (optional)", "dimension (optional)", "structure (optional)"),
                h("minecraft:zombie", "5", "", "", "", ""), 0b10),
        /** Item, count, optional SNBT components filter, consume | keep. */
        ADV_ITEM("adv_item", 4, 1, true, "item",
                h("minecraft:diamond_sword  |  #c:tools", "count", "components filter (SNBT, optional)", "consume | keep"),
                h("", "1", "", "keep"), 0b10),
        /** Deal damage: entity, amount, optional damage type, total | single. */
        DAMAGE("damage", 4, 1, true, "entity",
                h("minecraft:zombie  |  *", "damage amount", "damage type (optional)  #minecraft:is_fire", "total | single"),
                h("*", "100", "", "total"), 0b10),
        /** Receive damage: damage type (empty = any), amount, total | single. */
        RECEIVE_DAMAGE("receive_damage", 3, 1, true, "",
                h("damage type (empty = any)  minecraft:fall  |  #minecraft:is_fire", "damage amount", "total | single"),
                h("", "50", "total"), 0b10),
        /** Tame an entity. */
        TAME("tame", 2, 1, true, "entity",
                h("minecraft:wolf  |  #minecraft:...", "count"),
                h("minecraft:wolf", "1"), 0b10),
        /** Use an item. */
        USE_ITEM("use_item", 2, 1, true, "item",
                h("minecraft:ender_pearl  |  #c:foods", "count"),
                h("", "1"), 0b10),
        /** Keep an item in hand for N seconds. args[1] = hand: any | main | off. */
        HOLD_ITEM("hold_item", 3, 2, true, "item",
                h("minecraft:torch  |  #c:tools", "hand: any | main | off", "seconds"),
                h("", "any", "5"), 0b100),
        /** Detect entities within a radius. */
        FIND_ENTITY("find_entity", 3, 1, true, "entity",
                h("minecraft:villager  |  #minecraft:undead", "count", "radius"),
                h("minecraft:villager", "1", "16"), 0b110),
        /** Check another quest's state. */
        CHECK_QUEST("check_quest", 2, -1, false, "",
                h("node | tree | discover_tree | discover_node", "tree  or  tree/node"),
                h("node", ""), 0b0),
        /** Player has an entity/scoreboard tag. */
        PLAYER_TAG("player_tag", 1, -1, false, "",
                h("tag  (entity / scoreboard tag, /tag @s add ...)"),
                h("my_tag"), 0b0),
        /** Break a number of blocks with an optional held tool. */
        BREAK_BLOCK("break_block", 3, 1, true, "block",
                h("minecraft:stone  |  #minecraft:logs  |  *", "count", "tool (optional)  minecraft:iron_pickaxe  |  #c:tools"),
                h("minecraft:stone", "10", ""), 0b10),
        /** Effect, minimum amplifier (0 = level I), minimum seconds left. */
        POTION_EFFECT("potion_effect", 3, -1, false, "effect",
                h("minecraft:speed", "min amplifier (0 = level I)", "min seconds left"),
                h("minecraft:speed", "0", "0"), 0b110),
        /** Villager profession (empty = any) and count. */
        TRADING("trading", 2, 1, true, "",
                h("villager profession (empty = any)  minecraft:farmer", "count"),
                h("", "3"), 0b10),
        /** Use a block, optionally with a held item. */
        USE_BLOCK("use_block", 3, 1, true, "block",
                h("minecraft:crafting_table  |  #minecraft:beds", "count", "held item (optional)"),
                h("minecraft:crafting_table", "1", ""), 0b10),
        /** Fish up matching items. */
        FISHING("fishing", 2, 1, true, "item",
                h("minecraft:cod  |  #c:...  |  * (anything)", "count"),
                h("*", "1"), 0b10),
        /** Output item, count, and whether trades rather than items are counted. */
        VILLAGER_TRADE("villager_trade", 3, 1, true, "item",
                h("output item  minecraft:emerald  |  #c:...", "count", "count trades, not items: true | false"),
                h("minecraft:emerald", "1", "true"), 0b10);

        public final String id;
        public final int fields;
        /** Index of the required-count argument, or negative when there is none. */
        public final int reqIdx;
        public final boolean counter;
        /** Kind of value expected in args[0]: "", "item", "block", "entity" or "effect". */
        public final String arg0;
        /** Per-field hints; null = hand-rendered kind. */
        public final String[] hints;
        /** Defaults, parallel to hints. */
        public final String[] defaults;
        /** Bit i set = field i is numeric. */
        public final int numMask;

        /**
         * Hand-rendered kinds get reqIdx -2 and null hints, so generic() is false and required()
         * needs an explicit case for any of them with a count.
         */
        Kind(String id, int fields) { this(id, fields, -2, false, "", null, null, 0); }
        Kind(String id, int fields, int reqIdx, boolean counter, String arg0,
             String[] hints, String[] defaults, int numMask) {
            this.id=id; this.fields=fields; this.reqIdx=reqIdx; this.counter=counter;
            this.arg0=arg0; this.hints=hints; this.defaults=defaults; this.numMask=numMask;
        }

        public boolean generic() { return hints != null; }

        public static Kind byId(String id) {
            for (Kind k : values()) if (k.id.equals(id)) return k;
            return null;
        }

        /**
         * Varargs helper that keeps the long hint and default lists readable inside the constant
         * declarations.
         */
        private static String[] h(String... s) { return s; }
    }

    /**
     * Single-entry cache for cachedKey; ckIdx starts at -1 and ckKey at null, so the first call
     * always builds a key.
     */
    private String ckTree, ckNode, ckKey;
    private int ckIdx = -1;

    public NodeTask(String type) { this.type = type; }

    public Kind kind() { return Kind.byId(type); }
    /**
     * Missing trailing args read as "", so tasks saved with fewer args than fields still evaluate.
     */
    public String arg(int i) { return i < args.size() ? args.get(i) : ""; }
    public int argInt(int i, int def) {
        // Blank or non-numeric text falls back to def instead of throwing.
        try { return Integer.parseInt(arg(i).trim()); } catch (NumberFormatException e) { return def; }
    }

    /** Numeric requirement of this task, at least 1. */
    public int required() {
        Kind k = kind();
        // An unknown type string still yields a requirement of 1.
        if (k == null) return 1;
        return switch (k) {
            // These kinds keep their amount in args[0]; zero, negative or unparseable values are
            // raised to 1.
            case TIMER, LAB_LEVEL, ENERGY -> Math.max(1, argInt(0, 1));
            // These hand-rendered kinds, plus SOCKET whose reqIdx is -1, read the count from
            // args[1].
            case HAVE, KILL, LOOK, FEED_ITEM, FLUID, NEAR_ITEM, NEAR_ENTITY,
                 PLACED, PLACED_NEW, SOCKET -> Math.max(1, argInt(1, 1));
            case STAT -> Math.max(1, argInt(2, 1));
            // Generic kinds use reqIdx; a negative index means there is no count, so the
            // requirement is 1.
            default -> k.reqIdx >= 0 ? Math.max(1, argInt(k.reqIdx, 1)) : 1;
        };
    }

    public class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("type", type);
        class_2499 l = new class_2499();
        for (String a : args) l.add(class_2519.method_23256(a));
        t.method_10566("args", l);
        return t;
    }

    public static NodeTask fromTag(class_2487 t) {
        NodeTask n = new NodeTask(t.method_10558("type"));
        // Type 8 is the NBT string tag id, so only string entries are read back, mirroring toTag.
        class_2499 l = t.method_10554("args", 8);
        for (int i = 0; i < l.size(); i++) n.args.add(l.method_10608(i));
        return n;
    }

    /** The given key with a `#b` suffix. */
    public static String baseKey(String key) { return key + "#b"; }

    public static String key(String tree, String node, int idx) {
        // With "|" as separator, a tree or node name containing "|" could produce the same key as
        // a different pair.
        return tree + "|" + node + "|" + idx;
    }

    /** key(tree, node, idx), reusing the last result when called again with the
     * same arguments. */
    public String cachedKey(String tree, String node, int idx) {
        String k = ckKey;
        // The cached key is reused only when all three arguments match; tree and node must not be
        // null here.
        if (k != null && ckIdx == idx && tree.equals(ckTree) && node.equals(ckNode)) return k;
        k = key(tree, node, idx);
        ckTree = tree; ckNode = node; ckIdx = idx; ckKey = k;
        return k;
    }
}
