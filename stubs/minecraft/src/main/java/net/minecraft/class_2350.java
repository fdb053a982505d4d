package net.minecraft;

/** Stand-in for Minecraft's util/math/Direction: the six block faces with their unit offsets. */
public enum class_2350 {
    /** DOWN */ field_11033(0, -1, 0),
    /** UP */ field_11036(0, 1, 0),
    /** NORTH */ field_11043(0, 0, -1),
    /** SOUTH */ field_11035(0, 0, 1),
    /** WEST */ field_11039(-1, 0, 0),
    /** EAST */ field_11034(1, 0, 0);

    /** The unit offset of this face. */
    public final int offsetX, offsetY, offsetZ;

    class_2350(int x, int y, int z) { offsetX = x; offsetY = y; offsetZ = z; }
}
