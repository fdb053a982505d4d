package net.minecraft;

/** Stand-in for Minecraft's client/network/ClientPlayNetworkHandler. */
public class class_634 {
    /** getAdvancementHandler */ public class_632 method_2869() { return null; }
    /** getPlayerListEntry */ public class_640 method_2871(java.util.UUID a0) { return null; }
    /** getRecipeManager */ public class_1863 method_2877() { return null; }
    /** getRegistryManager */ public class_5455.class_6890 method_29091() { return null; }
    /** getWorldKeys */ public java.util.Set method_29356() { return null; }
}
