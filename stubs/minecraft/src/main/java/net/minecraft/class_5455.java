package net.minecraft;

/** Stand-in for Minecraft's registry/DynamicRegistryManager. */
public interface class_5455 extends class_7225.class_7874 {
    /** get */ default class_2378 method_30530(class_5321 a0) { return null; }
    /** EMPTY */ public static final class_5455.class_6890 field_40585 = null;
    /** Stand-in for Minecraft's registry/DynamicRegistryManager$Immutable. */
    public static interface class_6890 extends class_5455 {
    }
}
