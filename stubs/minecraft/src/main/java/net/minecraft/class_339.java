package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/ClickableWidget. */
public abstract class class_339 implements class_4068, class_364, class_6379, class_8021 {
    /** onClick */ public void method_25348(double a0, double a1) {  }
    /** playDownSound */ public void method_25354(class_1144 a0) {  }
    /** setWidth */ public void method_25358(int a0) {  }
    /** clicked */ public boolean method_25361(double a0, double a1) { return false; }
    /** isSelected */ public boolean method_25367() { return false; }
    /** appendDefaultNarrations */ public void method_37021(class_6382 a0) {  }
    /** appendClickableNarrations */ public void method_47399(class_6382 a0) {  }
    /** setTooltip */ public void method_47400(class_7919 a0) {  }
    /** renderWidget */ public void method_48579(class_332 a0, int a1, int a2, float a3) {  }
    /** setHeight */ public void method_53533(int a0) {  }
    /** setDimensions */ public void method_55445(int a0, int a1) {  }
    /** width */ public int field_22758;
    /** height */ public int field_22759;
    /** active */ public boolean field_22763;
    /** visible */ public boolean field_22764;
}
