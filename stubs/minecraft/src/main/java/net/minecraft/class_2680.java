package net.minecraft;

/** Stand-in for Minecraft's block/BlockState: one state per block (no properties). */
public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block) { super(block); }

    @Override public String toString() { return "Block{" + method_26204() + "}"; }
}
