package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/ButtonWidget. */
public class class_4185 extends class_339 {
    /** builder */ public static class_4185.class_7840 method_46430(class_2561 a0, class_4185.class_4241 a1) { return null; }
    /** Stand-in for Minecraft's ?. */
    public static interface class_4241 {
    }
    /** Stand-in for Minecraft's ?. */
    public static interface class_7840 {
        /** build */ default class_4185 method_46431() { return null; }
        /** dimensions */ default class_4185.class_7840 method_46434(int a0, int a1, int a2, int a3) { return null; }
        /** tooltip */ default class_4185.class_7840 method_46436(class_7919 a0) { return null; }
    }
}
