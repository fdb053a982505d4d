package net.minecraft;

/** Stand-in for Minecraft's server/world/ServerWorld. */
public class class_3218 extends class_1937 {
    /** - */ public class_3215 method_14178() { return null; }
    /** getPersistentStateManager */ public class_26 method_17983() { return null; }
    /** getStructureAccessor */ public class_5138 method_27056() { return null; }
    /** spawnNewEntityAndPassengers */ public boolean method_30736(class_1297 a0) { return false; }
}
