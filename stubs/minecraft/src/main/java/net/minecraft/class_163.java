package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft's advancement/AdvancementManager: the placed advancements the host adds. */
public class class_163 {
    private final List<class_8781> all = new ArrayList<>();

    /** Adds an advancement (the host's part). */
    public void add(class_8781 a) { all.add(a); }
    /** getAdvancements */ public Collection<class_8781> method_53693() { return all; }
}
