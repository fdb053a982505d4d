package net.minecraft;

/** Stand-in for Minecraft's block/EntityShapeContext: a shape query on behalf of an entity (or none). */
public class class_3727 implements class_3726 {
    private final class_1297 entity;

    public class_3727(class_1297 entity) { this.entity = entity; }

    /** getEntity */ public class_1297 method_32480() { return entity; }
}
