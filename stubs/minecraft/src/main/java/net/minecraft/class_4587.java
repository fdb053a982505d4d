package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_4587 {
    /** push */ public void method_22903() {  }
    /** scale */ public void method_22905(float a0, float a1, float a2) {  }
    /** pop */ public void method_22909() {  }
    /** peek */ public class_4587.class_4665 method_23760() { return null; }
    /** translate */ public void method_46416(float a0, float a1, float a2) {  }
    /** Stand-in for Minecraft's ?. */
    public static class class_4665 {
        /** getPositionMatrix */ public org.joml.Matrix4f method_23761() { return null; }
    }
}
