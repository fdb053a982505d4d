package net.minecraft;

/** Stand-in for Minecraft's world/gen/StructureAccessor: the stand-in world generates no structures. */
public class class_5138 {
    /** getStructureContaining */ public class_3449 method_41413(class_2338 pos, java.util.function.Predicate<class_6880<class_3195>> p) { return class_3449.NONE; }
    /** getStructureContaining */ public class_3449 method_57560(class_2338 pos, class_6862<class_3195> tag) { return class_3449.NONE; }
}
