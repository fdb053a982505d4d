package net.minecraft;

/** Stand-in for Minecraft's advancement/AdvancementProgress. */
public class class_167 {
    /** getUnobtainedCriteria */ public java.lang.Iterable method_731() { return null; }
    /** isDone */ public boolean method_740() { return false; }
}
