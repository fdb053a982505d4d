package net.minecraft;

/** Stand-in for Minecraft's item/ItemStack. */
public class class_1799 implements class_9322 {
    /** isIn */ public boolean method_31573(class_6862 a0) { return false; }
    /** isOf */ public boolean method_31574(class_1792 a0) { return false; }
    /** areItemsAndComponentsEqual */ public static boolean method_31577(class_1799 a0, class_1799 a1) { return false; }
    /** copyWithCount */ public class_1799 method_46651(int a0) { return null; }
    /** encode */ public class_2520 method_57358(class_7225.class_7874 a0) { return null; }
    /** fromNbt */ public static java.util.Optional method_57360(class_7225.class_7874 a0, class_2520 a1) { return null; }
    /** set */ public java.lang.Object method_57379(class_9331 a0, java.lang.Object a1) { return null; }
    /** getItem */ public class_1792 method_7909() { return null; }
    /** setBobbingAnimationTime */ public void method_7912(int a0) {  }
    /** getMaxCount */ public int method_7914() { return 0; }
    /** increment */ public void method_7933(int a0) {  }
    /** decrement */ public void method_7934(int a0) {  }
    /** getMaxUseTime */ public int method_7935(class_1309 a0) { return 0; }
    /** getCount */ public int method_7947() { return 0; }
    /** isEmpty */ public boolean method_7960() { return false; }
    /** getName */ public class_2561 method_7964() { return null; }
    /** split */ public class_1799 method_7971(int a0) { return null; }
    /** copy */ public class_1799 method_7972() { return null; }
    /** areEqual */ public static boolean method_7973(class_1799 a0, class_1799 a1) { return false; }
    /** EMPTY */ public static class_1799 field_8037;
}
