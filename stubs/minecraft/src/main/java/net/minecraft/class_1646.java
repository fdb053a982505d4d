package net.minecraft;

/** Stand-in for Minecraft's entity/passive/VillagerEntity. */
public class class_1646 extends class_3988 implements class_3851 {
    /** The villager entity type. */
    public static final class_1299<class_1646> TYPE = new class_1299<>("villager", true, class_1646::new);
    /** Profession and level. */
    public class_3850 data = new class_3850(new class_3852("none"));

    public class_1646(class_1937 world) { super(TYPE, world); }

    @Override public class_3850 method_7231() { return data; }
}
