package net.minecraft;

/** Stand-in for Minecraft's loot/LootTable. */
public class class_52 {
    /** generateLoot */ public it.unimi.dsi.fastutil.objects.ObjectArrayList method_51878(class_8567 a0) { return null; }
}
