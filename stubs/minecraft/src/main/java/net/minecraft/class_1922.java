package net.minecraft;

/** Stand-in for Minecraft's world/BlockView. */
public interface class_1922 {
    /** getBlockState */ default class_2680 method_8320(class_2338 a0) { return null; }
    /** getBlockEntity */ default class_2586 method_8321(class_2338 a0) { return null; }
}
