package net.minecraft;

/** Stand-in for Minecraft's world/biome/Biome: every position of the stand-in world lies in one biome. */
public class class_1959 {
    /** The stand-in world's only biome. */
    public static final class_6880<class_1959> PLAINS = new class_6880.class_6881<>(new class_1959());
}
