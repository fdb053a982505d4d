package net.minecraft;

/** Stand-in for Minecraft's entity/ItemEntity: a dropped stack. */
public class class_1542 extends class_1297 implements class_8046 {
    /** The item entity type. */
    public static final class_1299<class_1542> TYPE = new class_1299<>("item", false, null);
    private final class_1799 stack;
    /**
     * Never counted down or checked here.
     */
    private int pickupDelay;
    /** The entity that dropped it, if any. */
    public class_1297 owner;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(TYPE, world);
        setPos(x, y, z);
        this.stack = stack;
    }

    /** setPickupDelay */ public void method_6982(int ticks) { pickupDelay = ticks; }
    /** getStack */ public class_1799 method_6983() { return stack; }
    @Override public class_1297 method_24921() { return owner; }
}
