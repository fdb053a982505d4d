package net.minecraft;

/** Stand-in for Minecraft's resource/ResourceType. */
public enum class_3264 {
    /**
     * Minecraft's enum has two constants, one for client resources and one for server data. This
     * one has a single constant.
     */
    field_14188;
}
