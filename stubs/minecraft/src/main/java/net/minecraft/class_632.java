package net.minecraft;

/** Stand-in for Minecraft's client/network/ClientAdvancementManager. */
public class class_632 {
    private final class_163 manager = new class_163();

    /** getManager */ public class_163 method_53814() { return manager; }
}
