package net.minecraft;

/** Stand-in for Minecraft's screen/ScreenHandlerFactory: makes the server's menu for a player. */
@FunctionalInterface
public interface class_1270 {
    /** createMenu (its plain name, as the project overrides it) */
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
