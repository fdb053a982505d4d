package net.minecraft;

/** Stand-in for Minecraft's entity/passive/VillagerEntity. */
public class class_1646 extends class_3988 implements class_3851 {
}
