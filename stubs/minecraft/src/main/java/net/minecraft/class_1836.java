package net.minecraft;

/** Stand-in for Minecraft's item/tooltip/TooltipType. */
public interface class_1836 {
    /** isAdvanced */ default boolean method_8035() { return false; }
}
