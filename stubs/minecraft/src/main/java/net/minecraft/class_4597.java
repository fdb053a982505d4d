package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_4597 {
    /** Stand-in for Minecraft's ?. */
    public static class class_4598 {
    }
}
