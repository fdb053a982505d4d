package net.minecraft;

/** Stand-in for Minecraft's block/MapColor. */
public class class_3620 {
    /** IRON_GRAY */ public static final class_3620 field_16005 = new class_3620(0xA7A7A7);
    /** CYAN */ public static final class_3620 field_16026 = new class_3620(0x4C7F99);
    /** The colour as 0xRRGGBB. */
    public final int color;

    private class_3620(int color) { this.color = color; }
}
