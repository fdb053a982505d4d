package net.minecraft;

/** Stand-in for Minecraft's sound/SoundCategory. */
public enum class_3419 {
    /**
     * Only two of Minecraft's sound categories exist here.
     */
    field_15245, field_15248;
}
