package net.minecraft;

/** Stand-in for Minecraft's village/Merchant. */
public interface class_1915 {
    /** getCustomer */ class_1657 method_8257();
}
