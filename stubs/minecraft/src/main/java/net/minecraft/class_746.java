package net.minecraft;

/** Stand-in for Minecraft's client/network/ClientPlayerEntity. */
public class class_746 extends class_1657 {
    /** getRecipeBook */ public class_299 method_3130() { return null; }
    /** networkHandler */ public class_634 field_3944;
}
