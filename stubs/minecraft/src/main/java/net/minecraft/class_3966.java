package net.minecraft;

/** Stand-in for Minecraft's util/hit/EntityHitResult. */
public class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        super(entity.method_19538());
        this.entity = entity;
    }

    @Override public class_239.class_240 method_17783() { return class_239.class_240.ENTITY; }
    /** getEntity */ public class_1297 method_17782() { return entity; }
}
