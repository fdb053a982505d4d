/*
 * Registers only a small set of blocks, most as plain blocks without their vanilla behaviour.
 */
package net.minecraft;

/** Stand-in for Minecraft's block/Blocks: air and a few common blocks, registered in Registries.BLOCK with a BlockItem each. */
public class class_2246 {
    /** AIR */ public static final class_2248 field_10124 = register("air", new class_2248(air()));
    public static final class_2248 STONE = block("stone", 1.5F);
    public static final class_2248 COBBLESTONE = block("cobblestone", 2F);
    public static final class_2248 DIRT = block("dirt", 0.5F);
    public static final class_2248 GRASS_BLOCK = block("grass_block", 0.6F);
    public static final class_2248 SAND = block("sand", 0.5F);
    public static final class_2248 GRAVEL = block("gravel", 0.6F);
    public static final class_2248 OAK_LOG = block("oak_log", 2F);
    public static final class_2248 OAK_PLANKS = block("oak_planks", 2F);
    public static final class_2248 OAK_SAPLING = block("oak_sapling", 0F);
    public static final class_2248 GLASS = block("glass", 0.3F);
    public static final class_2248 BRICKS = block("bricks", 2F);
    public static final class_2248 COAL_ORE = block("coal_ore", 3F);
    public static final class_2248 IRON_ORE = block("iron_ore", 3F);
    public static final class_2248 DIAMOND_ORE = block("diamond_ore", 3F);
    public static final class_2248 IRON_BLOCK = block("iron_block", 5F);
    public static final class_2248 EMERALD_BLOCK = block("emerald_block", 5F);
    public static final class_2248 TORCH = block("torch", 0F);
    public static final class_2248 LEVER = block("lever", 0.5F);
    /**
     * Crafting table, chests, barrel, hopper, dropper, beacon, bell and the command blocks here
     * are plain blocks with no block entity or behaviour of their own, unlike Minecraft.
     */
    public static final class_2248 CRAFTING_TABLE = block("crafting_table", 2.5F);
    public static final class_2248 CHEST = block("chest", 2.5F);
    public static final class_2248 ENDER_CHEST = block("ender_chest", 22.5F);
    public static final class_2248 BARREL = block("barrel", 2.5F);
    public static final class_2248 HOPPER = block("hopper", 3F);
    public static final class_2248 DROPPER = block("dropper", 3.5F);
    public static final class_2248 NOTE_BLOCK = block("note_block", 0.8F);
    public static final class_2248 BEACON = block("beacon", 3F);
    public static final class_2248 BELL = block("bell", 5F);
    public static final class_2248 TARGET = block("target", 0.5F);
    public static final class_2248 LODESTONE = block("lodestone", 3.5F);
    public static final class_2248 BARRIER = block("barrier", -1F);
    public static final class_2248 COMMAND_BLOCK = block("command_block", -1F);
    public static final class_2248 REPEATING_COMMAND_BLOCK = block("repeating_command_block", -1F);
    public static final class_2248 FURNACE = furnace("furnace", () -> class_2591.FURNACE);
    public static final class_2248 BLAST_FURNACE = furnace("blast_furnace", () -> class_2591.BLAST_FURNACE);
    public static final class_2248 SMOKER = furnace("smoker", () -> class_2591.SMOKER);
    /** Loads the block entity types too, so the furnaces' types are registered with their blocks. */
    private static final Object TYPES = class_2591.FURNACE;

    private static class_4970.class_2251 air() {
        class_4970.class_2251 s = class_4970.class_2251.method_9637().method_42327();
        s.air = true;
        return s;
    }

    private static class_2248 block(String id, float hardness) {
        // Blast resistance equals hardness here, whereas Minecraft sets it per block, so stone has
        // 6.0 there.
        return item(register(id, new class_2248(class_4970.class_2251.method_9637().method_9629(hardness, hardness < 0 ? 3600000F : hardness))));
    }

    private static class_2248 furnace(String id, java.util.function.Supplier<class_2591<? extends class_2609>> type) {
        return item(register(id, new class_2363(class_4970.class_2251.method_9637().method_9629(3.5F, 3.5F), type)));
    }

    private static class_2248 register(String id, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
        return block;
    }

    /** Registers the block's BlockItem, unless Items already holds an item of that id. */
    private static class_2248 item(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (!class_7923.field_41178.method_10250(id)) class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
        return block;
    }
}
