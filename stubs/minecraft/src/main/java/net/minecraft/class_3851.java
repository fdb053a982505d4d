package net.minecraft;

/** Stand-in for Minecraft's village/VillagerDataContainer. */
public interface class_3851 {
    /** getVillagerData */ class_3850 method_7231();
}
