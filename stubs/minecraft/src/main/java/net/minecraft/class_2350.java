package net.minecraft;

/** Stand-in for Minecraft's util/math/Direction: the six block faces with their unit offsets. */
public enum class_2350 {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    /** The unit offset of this face. */
    public final int offsetX, offsetY, offsetZ;

    class_2350(int x, int y, int z) { offsetX = x; offsetY = y; offsetZ = z; }
}
