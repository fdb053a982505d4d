package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_1915 {
    /** getCustomer */ default class_1657 method_8257() { return null; }
}
