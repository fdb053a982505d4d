package net.minecraft;

/** Stand-in for Minecraft's item/BlockItem: the item that places a block. */
public class class_1747 extends class_1792 {
    /**
     * getPlacementState ignores the context here; Minecraft's asks the block and can return null.
     */
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** getPlacementState: the block's default state. */ public class_2680 method_7707(class_1750 context) { return block.method_9564(); }
    /** getBlock */ public class_2248 method_7711() { return block; }
    /** getName: the block's name. */ @Override public class_2561 method_7848() { return block.method_9518(); }
}
