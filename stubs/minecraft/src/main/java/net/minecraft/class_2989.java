package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's server/ServerAdvancementLoader: the advancements the host adds. */
public class class_2989 {
    /**
     * Filled only by the host through add. Minecraft loads advancements from data packs.
     */
    private final Map<class_2960, class_8779> all = new LinkedHashMap<>();

    /** Adds an advancement. */
    public void add(class_8779 a) { all.put(a.comp_1919(), a); }
    /** getAdvancements */ public Collection<class_8779> method_12893() { return all.values(); }
    /** get */ public class_8779 method_12896(class_2960 id) { return all.get(id); }
}
