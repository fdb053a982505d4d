package net.minecraft;

/** Stand-in for Minecraft's village/TradeOffer. */
public class class_1914 {
    /**
     * Holds only the sold stack; Minecraft's offer also has prices, uses and experience.
     */
    private final class_1799 sell;

    /** An offer selling that stack. */
    public class_1914(class_1799 sell) { this.sell = sell; }

    /** getSellItem */ public class_1799 method_8250() { return sell; }
}
