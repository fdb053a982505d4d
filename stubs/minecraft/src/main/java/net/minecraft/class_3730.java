package net.minecraft;

/** Stand-in for Minecraft's entity/SpawnReason. */
public enum class_3730 {
    /**
     * Only one spawn reason exists here.
     */
    field_16462;
}
