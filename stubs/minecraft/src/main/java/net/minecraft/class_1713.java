package net.minecraft;

/** Stand-in for Minecraft's screen/slot/SlotActionType. */
public enum class_1713 {
    ;
}
