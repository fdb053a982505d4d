package net.minecraft;

/** Stand-in for Minecraft's screen/slot/SlotActionType: the kinds of slot click the stand-in menu handles. */
public enum class_1713 {
    /** Left/right click: pick up, place, swap or merge with the cursor. */
    PICKUP,
    /** Shift-click: the menu's quickMove. */
    QUICK_MOVE
}
