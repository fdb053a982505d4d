package net.minecraft;

/** Stand-in for Minecraft's block/entity/BlockEntityTicker. */
@FunctionalInterface
public interface class_5558<T extends class_2586> {
    /** tick */ void method_31662(class_1937 world, class_2338 pos, class_2680 state, T blockEntity);
}
