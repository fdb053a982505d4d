package net.minecraft;

/** Stand-in for Minecraft's item/ItemPlacementContext. */
public class class_1750 extends class_1838 {
    /**
     * Minecraft's takes a hand, stack and hit result, not a position.
     */
    public class_1750(class_1937 world, class_1657 player, class_2338 pos) { super(world, player, pos); }
}
