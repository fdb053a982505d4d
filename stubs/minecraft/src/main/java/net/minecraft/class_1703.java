package net.minecraft;

/** Stand-in for Minecraft's screen/ScreenHandler. */
public abstract class class_1703 {
    /** canUse */ public boolean method_17695(class_3914 a0, class_1657 a1, class_2248 a2) { return false; }
    /** setCursorStack */ public void method_34254(class_1799 a0) {  }
    /** getCursorStack */ public class_1799 method_34255() { return null; }
    /** onClosed */ public void method_7595(class_1657 a0) {  }
    /** canUse */ public boolean method_7597(class_1657 a0) { return false; }
    /** quickMove */ public class_1799 method_7601(class_1657 a0, int a1) { return null; }
    /** getSlot */ public class_1735 method_7611(int a0) { return null; }
    /** insertItem */ public boolean method_7616(class_1799 a0, int a1, int a2, boolean a3) { return false; }
    /** addSlot */ public class_1735 method_7621(class_1735 a0) { return null; }
    /** slots */ public class_2371 field_7761;
}
