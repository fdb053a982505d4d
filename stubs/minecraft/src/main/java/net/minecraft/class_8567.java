package net.minecraft;

/** Stand-in for Minecraft's loot/context/LootContextParameterSet. */
public class class_8567 {
    /** Stand-in for Minecraft's loot/context/LootContextParameterSet$Builder. */
    public static class class_8568 {
        /** add */ public class_8567.class_8568 method_51874(class_169 a0, java.lang.Object a1) { return null; }
        /** build */ public class_8567 method_51875(class_176 a0) { return null; }
    }
}
