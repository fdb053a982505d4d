package net.minecraft;

/** Stand-in for Minecraft's component/DataComponentTypes. */
public class class_9334 {
    /** - */ public static class_9331 field_49622;
    /** - */ public static class_9331 field_49628;
    /** - */ public static class_9331 field_49631;
    /** - */ public static class_9331 field_49650;
}
