package net.minecraft;

/** Stand-in for Minecraft's recipe/Recipe. */
public interface class_1860<T extends class_9695> {
    /** getType */ default class_3956 method_17716() { return null; }
    /** getResult */ default class_1799 method_8110(class_7225.class_7874 a0) { return null; }
    /** getSerializer */ default class_1865 method_8119() { return null; }
}
