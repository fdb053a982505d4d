package net.minecraft;

/** Stand-in for Minecraft's item/ItemGroup. */
public class class_1761 {
    /** Stand-in for Minecraft's ?. */
    public static class class_7704 {
        /** add */ public void method_45421(class_1935 a0) {  }
    }
    /** Stand-in for Minecraft's item/ItemGroup$Builder. */
    public static class class_7913 {
        /** entries */ public class_1761.class_7913 method_47317(class_1761.class_7914 a0) { return null; }
        /** icon */ public class_1761.class_7913 method_47320(java.util.function.Supplier a0) { return null; }
        /** displayName */ public class_1761.class_7913 method_47321(class_2561 a0) { return null; }
        /** build */ public class_1761 method_47324() { return null; }
    }
    /** Stand-in for Minecraft's ?. */
    public static interface class_7914 {
    }
}
