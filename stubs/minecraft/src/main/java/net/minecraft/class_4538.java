package net.minecraft;

/** Stand-in for Minecraft's world/WorldView. */
public interface class_4538 extends class_1922 {
    /** getBiome */ default class_6880 method_23753(class_2338 a0) { return null; }
    /** getRegistryManager */ default class_5455 method_30349() { return null; }
}
