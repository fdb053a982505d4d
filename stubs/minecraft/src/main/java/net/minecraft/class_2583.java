package net.minecraft;

/** Stand-in for Minecraft's text/Style: colour, bold and click event. */
public record class_2583(class_5251 color, Boolean bold, class_2558 click) {
    /** EMPTY */ public static final class_2583 field_24360 = new class_2583(null, null, null);
    /** withClickEvent */ public class_2583 method_10958(class_2558 c) { return new class_2583(color, bold, c); }
    /** withColor */ public class_2583 method_10977(class_124 f) { return f.method_543() ? method_27703(class_5251.method_27717(f.rgb)) : this; }
    /** withBold */ public class_2583 method_10982(java.lang.Boolean b) { return new class_2583(color, b, click); }
    /** withColor */ public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, click); }
    /** withFormatting */ public class_2583 method_27706(class_124 f) { return f == class_124.field_1070 ? field_24360 : method_10977(f); }
}
