package com.ixrorex.cyanotype.data;

import net.minecraft.class_1267;

/** Mirror of the world's difficulty, with difficulties as bits of a mask. */
public final class DifficultyState {
    private DifficultyState() {}

    /** Mask with all four difficulty bits set. */
    public static final int ALL = 15;

    /**
     * Volatile, so readers on other threads see the latest id; revision is bumped without
     * synchronisation, so set is meant to have a single writer.
     */
    private static volatile int current = class_1267.field_5802.method_5461(); // NORMAL
    private static volatile int revision = 0; // bumps only on a real change

    public static int id() { return current; }

    /** The bitmask for the current difficulty (e.g. 0x4 for NORMAL). */
    public static int bit() { return 1 << current; }

    /** Monotonic count of every change to the difficulty. */
    public static int revision() { return revision; }

    /** @return whether the difficulty actually changed */
    public static boolean set(class_1267 d) {
        if(d == null || d.method_5461() == current) return false;
        current = d.method_5461();
        revision++;
        return true;
    }

    /** True if the mask covers all difficulties or includes the current one. */
    public static boolean allows(int mask) {
        // A mask with all four bits set always allows, whatever the current difficulty is.
        return (mask & ALL) == ALL || (mask & bit()) != 0;
    }

    /** Strip unknown bits and treat 0 as unrestricted. */
    public static int clean(int mask) {
        int m = mask & ALL;
        // A mask with no known bits is treated as unrestricted, e.g. 16 becomes 15, while 0x12
        // becomes 2.
        return m == 0 ? ALL : m;
    }

    public static String name(int id) {
        return switch (id) {
            // Any id outside 0 to 2 is named "hard".
            case 0 -> "peaceful";
            case 1 -> "easy";
            case 2 -> "normal";
            default -> "hard";
        };
    }
}
