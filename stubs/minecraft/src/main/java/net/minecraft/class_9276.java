package net.minecraft;

/** Stand-in for Minecraft's component/type/BundleContentsComponent. */
public class class_9276 {
    /** iterate */ public java.lang.Iterable method_57421() { return null; }
}
