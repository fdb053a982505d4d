package net.minecraft;

/** Stand-in for Minecraft's entity/EquipmentSlot. */
public enum class_1304 {
    MAINHAND(class_1305.HAND, 0), OFFHAND(class_1305.HAND, 0), FEET(class_1305.field_6178, 0), LEGS(class_1305.field_6178, 1),
    CHEST(class_1305.field_6178, 2), HEAD(class_1305.field_6178, 3);

    private final class_1305 type;
    /** Index into the player's armour list. */
    public final int armorIndex;

    class_1304(class_1305 type, int armorIndex) { this.type = type; this.armorIndex = armorIndex; }

    /** getType */ public class_1304.class_1305 method_5925() { return type; }
    /** Stand-in for Minecraft's entity/EquipmentSlot$Type. */
    public static enum class_1305 {
        HAND, field_6178;
    }
}
