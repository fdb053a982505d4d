package net.minecraft;

/** Stand-in for Minecraft's entity/passive/MerchantEntity. */
public abstract class class_3988 extends class_1308 implements class_1915 {
}
