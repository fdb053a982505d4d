package net.minecraft;

/** Stand-in for Minecraft's block/BlockEntityProvider. */
public interface class_2343 {
    /** createBlockEntity */ default class_2586 method_10123(class_2338 a0, class_2680 a1) { return null; }
}
