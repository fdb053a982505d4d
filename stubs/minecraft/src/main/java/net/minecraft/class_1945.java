package net.minecraft;

/** Stand-in for Minecraft's world/ModifiableWorld. */
public interface class_1945 {
    /** spawnEntity */ boolean method_8649(class_1297 entity);
}
