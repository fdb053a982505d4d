package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3324 {
    /** getPlayer */ public class_3222 method_14566(java.lang.String a0) { return null; }
    /** getPlayerList */ public java.util.List method_14571() { return null; }
    /** getPlayer */ public class_3222 method_14602(java.util.UUID a0) { return null; }
    /** broadcast */ public void method_43514(class_2561 a0, boolean a1) {  }
}
