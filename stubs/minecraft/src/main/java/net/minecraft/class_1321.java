package net.minecraft;

/** Stand-in for Minecraft's entity/passive/TameableEntity. */
public abstract class class_1321 extends class_1429 implements class_8046 {
    /** The wolf entity type: a tameable animal the host spawns. */
    public static final class_1299<class_1321> WOLF = new class_1299<>("wolf", true, w -> new class_1321(class_1321.WOLF, w) { });
    /** The owner, once tamed. */
    public class_1297 owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) { super(type, world); }

    @Override public class_1297 method_24921() { return owner; }
}
