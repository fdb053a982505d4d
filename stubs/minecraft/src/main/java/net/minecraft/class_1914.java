package net.minecraft;

/** Stand-in for Minecraft's village/TradeOffer. */
public class class_1914 {
    /** getSellItem */ public class_1799 method_8250() { return null; }
}
