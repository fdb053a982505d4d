package net.minecraft;

/** Stand-in for Minecraft's resource/ResourcePackManager: the built-in data pack only. */
public class class_3283 {
    /** getEnabledIds */ public java.util.Collection<String> method_29210() { return java.util.List.of("vanilla"); }
}
