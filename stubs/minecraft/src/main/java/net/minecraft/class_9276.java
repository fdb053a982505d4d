package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's component/type/BundleContentsComponent: the stacks in a bundle. */
public final class class_9276 {
    static final com.mojang.serialization.Codec<class_9276> CODEC = class_1799.CODEC.listOf().xmap(class_9276::new, c -> c.stacks);
    final List<class_1799> stacks;

    /** Copies the stacks. */
    public class_9276(List<class_1799> stacks) { this.stacks = stacks.stream().map(class_1799::method_7972).toList(); }

    /** iterate */ public Iterable<class_1799> method_57421() { return stacks; }

    @Override public boolean equals(Object o) { return o instanceof class_9276 c && class_9288.same(stacks, c.stacks); }
    /**
     * The hash here is only the stack count, where Minecraft hashes the stacks themselves; bundles
     * that are equal still hash alike.
     */
    @Override public int hashCode() { return stacks.size(); }
}
