package net.minecraft;

/** Stand-in for Minecraft's screen/NamedScreenHandlerFactory. */
public interface class_3908 {
    /** getDisplayName */ default class_2561 method_5476() { return null; }
}
