package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's entity/attribute/AttributeContainer: the attributes an entity has. */
public class class_5131 {
    private final Map<class_6880<class_1320>, class_1324> map = new HashMap<>();

    /** Gives the entity an attribute with a base value. */
    public class_1324 add(class_6880<class_1320> a, double base) { return map.computeIfAbsent(a, k -> new class_1324(base)); }
    public class_1324 get(class_6880<class_1320> a) { return map.get(a); }
    /** hasAttribute */ public boolean method_45331(class_6880<class_1320> a) { return map.containsKey(a); }
}
