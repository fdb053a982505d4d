package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/ingame/InventoryScreen: the player's inventory, nothing drawn. */
public class class_490 extends class_465<class_1703> {
    public class_490(class_1703 handler, class_1661 inventory) {
        super(handler, inventory, class_2561.method_43471("container.crafting"));
    }

    @Override protected void method_2389(class_332 g, float delta, int mx, int my) {  }
}
