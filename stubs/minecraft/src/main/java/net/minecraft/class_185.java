package net.minecraft;

/** Stand-in for Minecraft's advancement/AdvancementDisplay. */
public record class_185(class_2561 title, class_2561 description, class_1799 icon) {
    /** getTitle */ public class_2561 method_811() { return title; }
    /** getDescription */ public class_2561 method_817() { return description; }
    /** getIcon */ public class_1799 method_821() { return icon; }
}
