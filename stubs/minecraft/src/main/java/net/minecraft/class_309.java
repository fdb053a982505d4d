package net.minecraft;

/** Stand-in for Minecraft's client/Keyboard: only the target of the project's key mixin (the host presses keys through class_304). */
public class class_309 {
}
