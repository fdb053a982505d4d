package net.minecraft;

/** Stand-in for Minecraft's block/Block. */
public class class_2248 extends class_4970 implements class_1935 {
    /** getRegistryEntry */ public class_6880.class_6883 method_40142() { return null; }
    /** getName */ public class_5250 method_9518() { return null; }
    /** onPlaced */ public void method_9567(class_1937 a0, class_2338 a1, class_2680 a2, class_1309 a3, class_1799 a4) {  }
}
