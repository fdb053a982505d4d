package net.minecraft;

/** Stand-in for Minecraft's structure/StructureStart. */
public class class_3449 {
    /** No structure. */
    public static final class_3449 NONE = new class_3449();

    /** hasChildren */ public boolean method_16657() { return false; }
}
