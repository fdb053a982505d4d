package net.minecraft;

/** Stand-in for Minecraft's entity/decoration/ItemFrameEntity. */
public class class_1533 extends class_1297 {
    /** setHeldItemStack */ public void method_6935(class_1799 a0) {  }
    /** getHeldItemStack */ public class_1799 method_6940() { return null; }
}
