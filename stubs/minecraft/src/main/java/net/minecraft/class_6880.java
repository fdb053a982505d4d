package net.minecraft;

/** Stand-in for Minecraft's registry/entry/RegistryEntry. */
public interface class_6880<T> {
    /** - */ default java.lang.Object comp_349() { return null; }
    /** isIn */ default boolean method_40220(class_6862 a0) { return false; }
    /** matchesId */ default boolean method_40226(class_2960 a0) { return false; }
    /** hasKeyAndValue */ default boolean method_40227() { return false; }
    /** getKey */ default java.util.Optional method_40230() { return null; }
    /** Stand-in for Minecraft's registry/entry/RegistryEntry$Direct. */
    public static class class_6881<T> {
        /** - */ public java.lang.Object comp_349;
    }
    /** Stand-in for Minecraft's registry/entry/RegistryEntry$Reference. */
    public static class class_6883<T> implements class_6880<T> {
    }
}
