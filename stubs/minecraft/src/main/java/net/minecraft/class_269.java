package net.minecraft;

/** Stand-in for Minecraft's scoreboard/Scoreboard. */
public class class_269 {
    /** addObjective */ public class_266 method_1168(java.lang.String a0, class_274 a1, class_2561 a2, class_274.class_275 a3, boolean a4, class_9022 a5) { return null; }
    /** getNullableObjective */ public class_266 method_1170(java.lang.String a0) { return null; }
    /** getOrCreateScore */ public class_9014 method_1180(class_9015 a0, class_266 a1) { return null; }
}
