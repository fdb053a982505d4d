package net.minecraft;

/** Stand-in for Minecraft's client/gui/ParentElement: an element holding child elements. */
public interface class_4069 extends class_364 {
    /** children */ java.util.List<? extends class_364> method_25396();
}
