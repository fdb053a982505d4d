package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextTypes. */
public class class_173 {
    /** GIFT */ public static final class_176 field_16235 = new class_176();
}
