package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextParameters. */
public class class_181 {
    /** - */ public static class_169 field_1226;
    /** - */ public static class_169 field_24424;
}
