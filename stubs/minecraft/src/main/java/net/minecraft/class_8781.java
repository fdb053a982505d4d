package net.minecraft;

/** Stand-in for Minecraft's advancement/PlacedAdvancement. */
public class class_8781 {
    /** getAdvancementEntry */ public class_8779 method_53649() { return null; }
}
