package com.ixrorex.cyanotype.data;

/**
 * Restriction kinds as bit flags, with the key names used for them in restrictions.json.
 */
public final class Restriction {

    public static final int RECIPE = 1;
    public static final int USE = 1 << 1;
    public static final int INTERACT = 1 << 2;
    public static final int GUI = 1 << 3;
    public static final int BREAK = 1 << 4;
    public static final int PLACE = 1 << 5;
    public static final int PICKUP = 1 << 6;
    public static final int DROP = 1 << 7;
    public static final int RUN = 1 << 8;
    public static final int LOOT = 1 << 9;
    public static final int EQUIP = 1 << 10;

    /**
     * Order must match KEYS index by index; adding a flag means extending both arrays.
     */
    public static final int[] ALL = {
            RECIPE, USE, INTERACT, GUI, BREAK, PLACE, PICKUP, DROP, RUN, LOOT, EQUIP};
    /** Flag names as they appear in restrictions.json, index-aligned with {@link #ALL}. */
    public static final String[] KEYS = {
            "recipe", "use", "interact", "gui", "break", "place", "pickup", "drop", "run", "loot", "equip"};

    private Restriction() {
    }

    /**
     * True if any bit of flag is set in mask; with a multi-bit flag, one matching bit is enough.
     */
    public static boolean has(int mask, int flag) {
        return (mask & flag) != 0;
    }
}
