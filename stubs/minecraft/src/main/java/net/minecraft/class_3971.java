package net.minecraft;

/** Stand-in for Minecraft's screen/StonecutterScreenHandler: input slot 0, result slot 1, then the player's 36. */
public class class_3971 extends class_1703 {
    public class_3971(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        method_7621(new class_1735(new class_1277(1), 0, 20, 33));
        method_7621(new class_1735(new class_1731(), 0, 143, 33) {
            @Override public boolean method_7680(class_1799 stack) { return false; }
        });
        addPlayerSlots(playerInventory, 8, 84);
    }

    /**
     * Always true here; Minecraft's stonecutter menu checks that the player is still near the
     * block.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }
}
