package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_1838 {
    /** getPlayer */ public class_1657 method_8036() { return null; }
    /** getBlockPos */ public class_2338 method_8037() { return null; }
    /** getWorld */ public class_1937 method_8045() { return null; }
}
