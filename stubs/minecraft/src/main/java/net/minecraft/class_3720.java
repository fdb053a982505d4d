package net.minecraft;

/** Stand-in for Minecraft's block/entity/BlastFurnaceBlockEntity. */
public class class_3720 extends class_2609 {
    public class_3720(class_2338 pos, class_2680 state) { super(class_2591.BLAST_FURNACE, pos, state, class_3956.field_17547, 100); }
}
