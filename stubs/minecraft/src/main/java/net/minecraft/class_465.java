package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/ingame/HandledScreen. */
public class class_465<T extends class_1703> extends class_437 {
    /** isPointWithinBounds */ public boolean method_2378(int a0, int a1, int a2, int a3, double a4, double a5) { return false; }
    /** drawForeground */ public void method_2388(class_332 a0, int a1, int a2) {  }
    /** drawBackground */ public void method_2389(class_332 a0, float a1, int a2, int a3) {  }
    /** handledScreenTick */ public void method_37432() {  }
    /** x */ public int field_2776;
    /** backgroundHeight */ public int field_2779;
    /** backgroundWidth */ public int field_2792;
    /** handler */ public class_1703 field_2797;
    /** y */ public int field_2800;
}
