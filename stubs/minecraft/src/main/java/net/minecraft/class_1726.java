package net.minecraft;

/** Stand-in for Minecraft's screen/LoomScreenHandler: banner, dye and pattern slots 0-2, result slot 3, then the player's 36. */
public class class_1726 extends class_1703 {
    public class_1726(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        class_1277 input = new class_1277(3);
        method_7621(new class_1735(input, 0, 13, 26));
        method_7621(new class_1735(input, 1, 33, 26));
        method_7621(new class_1735(input, 2, 23, 45));
        method_7621(new class_1735(new class_1277(1), 0, 143, 57) {
            @Override public boolean method_7680(class_1799 stack) { return false; }
        });
        addPlayerSlots(playerInventory, 8, 84);
    }

    /**
     * canUse always returns true here, unlike Minecraft, which checks the player is still near the
     * loom.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }
}
