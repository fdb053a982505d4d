package net.minecraft;

/** Stand-in for Minecraft's screen/SimpleNamedScreenHandlerFactory. */
public class class_747 implements class_3908 {
}
