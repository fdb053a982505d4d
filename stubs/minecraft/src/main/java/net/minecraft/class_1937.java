package net.minecraft;

/** Stand-in for Minecraft's world/World. */
public class class_1937 implements class_1936, class_1924, class_1945 {
    /** getRegistryKey */ public class_5321 method_27983() { return null; }
    /** playSound */ public void method_43128(class_1657 a0, double a1, double a2, double a3, class_3414 a4, class_3419 a5, float a6, float a7) {  }
    /** updateListeners */ public void method_8413(class_2338 a0, class_2680 a1, class_2680 a2, int a3) {  }
    /** getRecipeManager */ public class_1863 method_8433() { return null; }
    /** playSound */ public void method_8486(double a0, double a1, double a2, class_3414 a3, class_3419 a4, float a5, float a6, boolean a7) {  }
    /** getTime */ public long method_8510() { return 0; }
    /** random */ public class_5819 field_9229;
    /** isClient */ public boolean field_9236;
}
