package net.minecraft;

/** Stand-in for Minecraft's entity/projectile/FishingBobberEntity. */
public class class_1536 extends class_1297 {
    /** The fishing bobber entity type. */
    public static final class_1299<class_1536> TYPE = new class_1299<>("fishing_bobber", false, null);
    private final class_1657 owner;

    public class_1536(class_1657 owner, class_1937 world) {
        super(TYPE, world);
        this.owner = owner;
    }

    /** getPlayerOwner */ public class_1657 method_6947() { return owner; }
}
