package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextTypes. */
public class class_173 {
    /** - */ public static class_176 field_16235;
}
