package net.neoforged.neoforge.common.util;

/** Stand-in for NeoForge's TriState: allow, deny, or leave the default decision. */
public enum TriState {
    /**
     * NeoForge's TriState also offers isTrue, isDefault and isFalse.
     */
    TRUE, DEFAULT, FALSE
}
