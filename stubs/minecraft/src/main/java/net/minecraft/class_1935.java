package net.minecraft;

/** Stand-in for Minecraft's item/ItemConvertible. */
public interface class_1935 {
    /** asItem */ class_1792 method_8389();
}
