package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/ingame/InventoryScreen. */
public class class_490 extends class_465<class_1703> {
}
