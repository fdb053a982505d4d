package net.minecraft;

/** Stand-in for Minecraft's stat/ServerStatHandler. */
public class class_3442 extends class_3469 {
}
