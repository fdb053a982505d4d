package net.minecraft;

/** Stand-in for Minecraft's client/gl/ShaderProgram. */
public class class_5944 {
}
