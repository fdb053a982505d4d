package net.minecraft;

/** Stand-in for Minecraft's entity/Ownable. */
public interface class_8046 {
    /** getOwner */ class_1297 method_24921();
}
