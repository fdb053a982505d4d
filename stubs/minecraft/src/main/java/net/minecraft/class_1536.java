package net.minecraft;

/** Stand-in for Minecraft's entity/projectile/FishingBobberEntity. */
public class class_1536 extends class_1297 {
    /** getPlayerOwner */ public class_1657 method_6947() { return null; }
}
