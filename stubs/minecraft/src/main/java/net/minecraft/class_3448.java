package net.minecraft;

/** Stand-in for Minecraft's stat/StatType. */
public class class_3448<T> {
    /** getOrCreateStat */ public class_3445 method_14956(java.lang.Object a0) { return null; }
    /** getRegistry */ public class_2378 method_14959() { return null; }
}
