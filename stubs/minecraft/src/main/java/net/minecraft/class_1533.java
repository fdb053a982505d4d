package net.minecraft;

/** Stand-in for Minecraft's entity/decoration/ItemFrameEntity. */
public class class_1533 extends class_1297 {
    /** The item frame entity type. */
    public static final class_1299<class_1533> TYPE = new class_1299<>("item_frame", true, class_1533::new);
    private class_1799 held = class_1799.field_8037;

    public class_1533(class_1937 world) { super(TYPE, world); }

    /** setHeldItemStack */ public void method_6935(class_1799 stack) { held = stack; }
    /** getHeldItemStack */ public class_1799 method_6940() { return held; }
}
