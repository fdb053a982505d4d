/*
 * Every entry is a plain class_1792 built from its spec, carrying only a stack size and a use
 * time, unlike Minecraft, where many of these items are block items, tools, armor, food or other
 * item subclasses with their own behavior and components.
 */
package net.minecraft;

/** Stand-in for Minecraft's item/Items: plain items under their vanilla ids ("id/maxCount/useTicks"). */
public class class_1802 {
    /** AIR */ public static final class_1792 field_8162 = of("air");
    /** BARREL */ public static final class_1792 field_16307 = of("barrel");
    /** BELL */ public static final class_1792 field_16315 = of("bell");
    /** OAK_SAPLING */ public static final class_1792 field_17535 = of("oak_sapling");
    /** BRICKS */ public static final class_1792 field_20390 = of("bricks");
    /** TARGET */ public static final class_1792 field_22420 = of("target");
    /** LODESTONE */ public static final class_1792 field_23256 = of("lodestone");
    /** AMETHYST_SHARD */ public static final class_1792 field_27063 = of("amethyst_shard");
    /** SPYGLASS */ public static final class_1792 field_27070 = of("spyglass/1/1200");
    /** RECOVERY_COMPASS */ public static final class_1792 field_38747 = of("recovery_compass");
    /** BARRIER */ public static final class_1792 field_8077 = of("barrier");
    /** VILLAGER_SPAWN_EGG */ public static final class_1792 field_8086 = of("villager_spawn_egg");
    /** CHEST */ public static final class_1792 field_8106 = of("chest");
    /** OAK_PLANKS */ public static final class_1792 field_8118 = of("oak_planks");
    /** NETHER_STAR */ public static final class_1792 field_8137 = of("nether_star");
    /** SADDLE */ public static final class_1792 field_8175 = of("saddle/1");
    /** FILLED_MAP */ public static final class_1792 field_8204 = of("filled_map");
    /** HOPPER */ public static final class_1792 field_8239 = of("hopper");
    /** COMPASS */ public static final class_1792 field_8251 = of("compass");
    /** SHIELD */ public static final class_1792 field_8255 = of("shield/1/72000");
    /** EXPERIENCE_BOTTLE */ public static final class_1792 field_8287 = of("experience_bottle");
    /** WRITTEN_BOOK */ public static final class_1792 field_8360 = of("written_book/16");
    /** KNOWLEDGE_BOOK */ public static final class_1792 field_8361 = of("knowledge_book/1");
    /** IRON_SWORD */ public static final class_1792 field_8371 = of("iron_sword/1");
    /** FISHING_ROD */ public static final class_1792 field_8378 = of("fishing_rod/1");
    /** GOLD_NUGGET */ public static final class_1792 field_8397 = of("gold_nugget");
    /** IRON_PICKAXE */ public static final class_1792 field_8403 = of("iron_pickaxe/1");
    /** ZOMBIE_SPAWN_EGG */ public static final class_1792 field_8441 = of("zombie_spawn_egg");
    /** NAME_TAG */ public static final class_1792 field_8448 = of("name_tag");
    /** ENDER_EYE */ public static final class_1792 field_8449 = of("ender_eye");
    /** GOLDEN_APPLE */ public static final class_1792 field_8463 = of("golden_apple/64/32");
    /** CRAFTING_TABLE */ public static final class_1792 field_8465 = of("crafting_table");
    /** ENDER_CHEST */ public static final class_1792 field_8466 = of("ender_chest");
    /** REPEATING_COMMAND_BLOCK */ public static final class_1792 field_8468 = of("repeating_command_block");
    /** IRON_AXE */ public static final class_1792 field_8475 = of("iron_axe/1");
    /** BOOK */ public static final class_1792 field_8529 = of("book");
    /** CLOCK */ public static final class_1792 field_8557 = of("clock");
    /** POTION */ public static final class_1792 field_8574 = of("potion/1/32");
    /** ENCHANTED_BOOK */ public static final class_1792 field_8598 = of("enchanted_book/1");
    /** BONE */ public static final class_1792 field_8606 = of("bone");
    /** IRON_INGOT */ public static final class_1792 field_8620 = of("iron_ingot");
    /** ENDER_PEARL */ public static final class_1792 field_8634 = of("ender_pearl/16");
    /** NOTE_BLOCK */ public static final class_1792 field_8643 = of("note_block");
    /** BEACON */ public static final class_1792 field_8668 = of("beacon");
    /** WRITABLE_BOOK */ public static final class_1792 field_8674 = of("writable_book/1");
    /** EMERALD */ public static final class_1792 field_8687 = of("emerald");
    /** WATER_BUCKET */ public static final class_1792 field_8705 = of("water_bucket/1");
    /** LEAD */ public static final class_1792 field_8719 = of("lead");
    /** REDSTONE */ public static final class_1792 field_8725 = of("redstone");
    /** EMERALD_BLOCK */ public static final class_1792 field_8733 = of("emerald_block");
    /** OAK_SIGN */ public static final class_1792 field_8788 = of("oak_sign/16");
    /** DIAMOND_SWORD */ public static final class_1792 field_8802 = of("diamond_sword/1");
    /** TORCH */ public static final class_1792 field_8810 = of("torch");
    /** LEVER */ public static final class_1792 field_8865 = of("lever");
    /** COMMAND_BLOCK */ public static final class_1792 field_8866 = of("command_block");
    /** DROPPER */ public static final class_1792 field_8878 = of("dropper");
    /** MAP */ public static final class_1792 field_8895 = of("map");

    /** More vanilla items the host and tests use. */
    static {
        for (String s : new String[] {
            "stone", "dirt", "grass_block", "cobblestone", "sand", "gravel", "glass", "oak_log", "oak_slab",
            "stick", "coal", "charcoal", "gold_ingot", "copper_ingot", "netherite_ingot",
            "diamond", "lapis_lazuli", "quartz", "string", "leather", "feather", "flint", "gunpowder",
            "slime_ball", "blaze_rod", "glowstone_dust", "paper", "wheat", "sugar_cane", "egg/16",
            "snowball/16", "bucket/16", "lava_bucket/1", "milk_bucket/1/32", "apple/64/32", "bread/64/32",
            "carrot/64/32", "potato/64/32", "beef/64/32", "cooked_beef/64/32", "cookie/64/32",
            "wooden_pickaxe/1", "stone_pickaxe/1", "diamond_pickaxe/1", "iron_shovel/1", "iron_hoe/1",
            "bow/1/72000", "arrow", "iron_helmet/1", "iron_chestplate/1", "iron_leggings/1", "iron_boots/1",
            "furnace", "iron_block", "gold_block", "diamond_block", "white_wool"})
            of(s);
    }

    /** Loads this class, registering the items (called by Registries). */
    public static void bootstrap() { }

    private static class_1792 of(String spec) {
        String[] p = spec.split("/");
        class_1792 item = new class_1792(new class_1792.class_1793().method_7889(p.length > 1 ? Integer.parseInt(p[1]) : 64));
        // Fixed per item here, where Minecraft works out the use time from the stack and its user,
        // for food from its food component.
        if (p.length > 2) item.useTicks = Integer.parseInt(p[2]);
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", p[0]), item);
    }
}
