package net.minecraft;

/** Stand-in for Minecraft's util/shape/VoxelShape: only whether it is empty or a full cube. */
public class class_265 {
    private final boolean empty;

    class_265(boolean empty) { this.empty = empty; }

    /** Whether the shape holds no volume (entities pass through). */
    public boolean isEmpty() { return empty; }
}
