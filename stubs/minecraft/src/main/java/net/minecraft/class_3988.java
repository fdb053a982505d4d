package net.minecraft;

/** Stand-in for Minecraft's entity/passive/MerchantEntity. */
public abstract class class_3988 extends class_1308 implements class_1915 {
    /** The player trading, if any. */
    public class_1657 customer;

    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) { super(type, world); }

    @Override public class_1657 method_8257() { return customer; }
}
