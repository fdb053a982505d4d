package net.minecraft;

/** Stand-in for Minecraft's registry/DefaultedRegistry: unknown ids give the default value, unknown values the default id. */
public interface class_7922<T> extends class_2378<T> {
}
