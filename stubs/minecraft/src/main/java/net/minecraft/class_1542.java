package net.minecraft;

/** Stand-in for Minecraft's entity/ItemEntity. */
public class class_1542 extends class_1297 implements class_8046 {
    /** setPickupDelay */ public void method_6982(int a0) {  }
    /** getStack */ public class_1799 method_6983() { return null; }
}
