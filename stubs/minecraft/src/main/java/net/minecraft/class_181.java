package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextParameters. */
public class class_181 {
    /** THIS_ENTITY */ public static final class_169<class_1297> field_1226 = new class_169<>("this_entity");
    /** ORIGIN */ public static final class_169<class_243> field_24424 = new class_169<>("origin");
}
