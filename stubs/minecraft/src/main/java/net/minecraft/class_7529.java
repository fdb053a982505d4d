package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/EditBoxWidget. */
public class class_7529 extends class_339 {
    /** setText */ public void method_44400(java.lang.String a0) {  }
    /** setMaxLength */ public void method_44402(int a0) {  }
    /** getText */ public java.lang.String method_44405() { return null; }
}
