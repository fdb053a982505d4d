package net.minecraft;

/** Stand-in for Minecraft's item/ItemUsageContext. */
public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_2338 pos;

    /**
     * Takes the position directly, where Minecraft's derives it from a hit result and also holds a
     * hand and stack.
     */
    public class_1838(class_1937 world, class_1657 player, class_2338 pos) {
        this.world = world;
        this.player = player;
        this.pos = pos;
    }

    /** getPlayer */ public class_1657 method_8036() { return player; }
    /** getBlockPos */ public class_2338 method_8037() { return pos; }
    /** getWorld */ public class_1937 method_8045() { return world; }
}
