package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_2985 {
    /** grantCriterion */ public boolean method_12878(class_8779 a0, java.lang.String a1) { return false; }
    /** getProgress */ public class_167 method_12882(class_8779 a0) { return null; }
}
