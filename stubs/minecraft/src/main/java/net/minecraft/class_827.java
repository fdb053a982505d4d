package net.minecraft;

/** Stand-in for Minecraft's client/render/block/entity/BlockEntityRenderer: draws nothing. */
public interface class_827<T extends class_2586> {
}
