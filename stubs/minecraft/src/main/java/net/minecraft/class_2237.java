package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Stand-in for Minecraft's block/BlockWithEntity. */
public abstract class class_2237 extends class_2248 implements class_2343 {
    protected class_2237(class_4970.class_2251 settings) { super(settings); }

    @Override protected abstract MapCodec<? extends class_2237> method_53969();
    /** createScreenHandlerFactory: the block entity, when it offers a menu. */
    @Override protected class_3908 method_17454(class_2680 state, class_1937 world, class_2338 pos) {
        return world.method_8321(pos) instanceof class_3908 f ? f : null;
    }
}
