package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_5138 {
    /** getStructureContaining */ public class_3449 method_41413(class_2338 a0, java.util.function.Predicate a1) { return null; }
    /** getStructureContaining */ public class_3449 method_57560(class_2338 a0, class_6862 a1) { return null; }
}
