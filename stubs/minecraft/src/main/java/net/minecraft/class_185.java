package net.minecraft;

/** Stand-in for Minecraft's advancement/AdvancementDisplay. */
public class class_185 {
    /** getTitle */ public class_2561 method_811() { return null; }
    /** getDescription */ public class_2561 method_817() { return null; }
    /** getIcon */ public class_1799 method_821() { return null; }
}
