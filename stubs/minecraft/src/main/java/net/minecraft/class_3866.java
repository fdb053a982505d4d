package net.minecraft;

/** Stand-in for Minecraft's block/entity/FurnaceBlockEntity. */
public class class_3866 extends class_2609 {
    public class_3866(class_2338 pos, class_2680 state) { super(class_2591.FURNACE, pos, state, class_3956.field_17546, 200); }
}
