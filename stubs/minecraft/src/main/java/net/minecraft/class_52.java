package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;

/** Stand-in for Minecraft's loot/LootTable: fixed stacks (the stand-in reads no loot table files). */
public record class_52(List<class_1799> stacks) {
    /** EMPTY */ public static final class_52 EMPTY = new class_52(List.of());

    /** generateLoot */ public ObjectArrayList<class_1799> method_51878(class_8567 params) {
        ObjectArrayList<class_1799> l = new ObjectArrayList<>();
        for (class_1799 s : stacks) l.add(s.method_7972());
        return l;
    }
}
