package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's component/type/ContainerComponent: the stacks of a container item, slot by slot. */
public final class class_9288 {
    static final com.mojang.serialization.Codec<class_9288> CODEC = class_1799.CODEC.listOf().xmap(class_9288::new, c -> c.stacks);
    final List<class_1799> stacks;

    /** fromStacks: copies the stacks. */
    public class_9288(List<class_1799> stacks) { this.stacks = stacks.stream().map(class_1799::method_7972).toList(); }

    /** iterateNonEmpty */ public Iterable<class_1799> method_59714() { return stacks.stream().filter(s -> !s.method_7960()).toList(); }

    @Override public boolean equals(Object o) { return o instanceof class_9288 c && same(stacks, c.stacks); }
    /**
     * The hash here is only the stack count, where Minecraft hashes the stacks themselves;
     * containers that are equal still hash alike.
     */
    @Override public int hashCode() { return stacks.size(); }

    static boolean same(List<class_1799> a, List<class_1799> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!class_1799.method_7973(a.get(i), b.get(i))) return false;
        return true;
    }
}
