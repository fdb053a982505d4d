package net.minecraft;

/** Stand-in for Minecraft's component/type/ContainerComponent. */
public class class_9288 {
    /** iterateNonEmpty */ public java.lang.Iterable method_59714() { return null; }
}
