package net.minecraft;

/** Stand-in for Minecraft's screen/slot/Slot. */
public class class_1735 {
    /** setStack */ public void method_53512(class_1799 a0) {  }
    /** markDirty */ public void method_7668() {  }
    /** setStackNoCallbacks */ public void method_7673(class_1799 a0) {  }
    /** canTakeItems */ public boolean method_7674(class_1657 a0) { return false; }
    /** getMaxItemCount */ public int method_7675() { return 0; }
    /** getStack */ public class_1799 method_7677() { return null; }
    /** canInsert */ public boolean method_7680(class_1799 a0) { return false; }
    /** hasStack */ public boolean method_7681() { return false; }
    /** inventory */ public class_1263 field_7871;
    /** y */ public int field_7872;
    /** x */ public int field_7873;
    /** id */ public int field_7874;
}
