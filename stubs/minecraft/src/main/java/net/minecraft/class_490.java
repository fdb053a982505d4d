package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/ingame/InventoryScreen: the player's inventory, nothing drawn. */
public class class_490 extends class_465<class_1703> {
    public class_490(class_1703 handler, class_1661 inventory) {
        super(handler, inventory, class_2561.method_43471("container.crafting"));
    }

    /** The player's own inventory menu (its 27 main and 9 hotbar slots). */
    public class_490(class_1657 player) {
        // Minecraft's also has crafting, armour and offhand slots.
        this(new class_1703(null, 0) {
            { addPlayerSlots(player.method_31548(), 8, 84); }
            @Override public boolean method_7597(class_1657 p) { return true; }
        }, player.method_31548());
    }

    @Override protected void method_2389(class_332 g, float delta, int mx, int my) {  }
}
