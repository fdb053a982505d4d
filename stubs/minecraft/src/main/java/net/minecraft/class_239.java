package net.minecraft;

/** Stand-in for Minecraft's util/hit/HitResult: where a ray stopped. */
public abstract class class_239 {
    /** pos */ protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    /** getType */ public abstract class_239.class_240 method_17783();
    /** Stand-in for Minecraft's util/hit/HitResult$Type. */
    public static enum class_240 {
        /** MISS */ field_1333,
        /** BLOCK */ field_1332,
        ENTITY;
    }
}
