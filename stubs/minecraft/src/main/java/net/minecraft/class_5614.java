package net.minecraft;

/** Stand-in for Minecraft's client/render/block/entity/BlockEntityRendererFactory. */
@FunctionalInterface
public interface class_5614<T extends class_2586> {
    /** create */ class_827<T> create(class_5614.Context ctx);

    /** The renderer context (empty here). */
    final class Context {
    }
}
