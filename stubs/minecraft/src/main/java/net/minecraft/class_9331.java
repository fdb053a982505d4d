package net.minecraft;

/** Stand-in for Minecraft's component/ComponentType. */
public interface class_9331<T> {
}
