package net.minecraft;

/** Stand-in for Minecraft's nbt/NbtIntArray. */
public class class_2495 extends NbtTags.Arr {
    public class_2495(int[] value) { super((byte) 11, value); }
}
