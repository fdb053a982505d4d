package net.minecraft;

/** Stand-in for Minecraft's screen/ScreenHandlerType. */
public class class_3917<T extends class_1703> {
}
