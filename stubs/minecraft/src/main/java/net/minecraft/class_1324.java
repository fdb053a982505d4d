package net.minecraft;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's entity/attribute/EntityAttributeInstance: a base value and modifiers by id. */
public class class_1324 {
    private final double base;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    class_1324(double base) { this.base = base; }

    /** The value with every modifier applied. */
    public double value() {
        double v = base;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) v += m.comp_2449();
        double r = v;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) r += v * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) r *= 1 + m.comp_2449();
        // The result is not clamped here, unlike Minecraft, which limits it to the attribute's
        // allowed range.
        return r;
    }
    /** addPersistentModifier */ public void method_26837(class_1322 m) { modifiers.put(m.comp_2447(), m); }
    /** getModifiers */ public Set<class_1322> method_6195() { return new HashSet<>(modifiers.values()); }
    /** getModifier */ public class_1322 method_6199(class_2960 id) { return modifiers.get(id); }
    /** removeModifier */ public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }
}
