package net.minecraft;

/** Stand-in for Minecraft's client/toast/SystemToast. */
public class class_370 {
    /** add */ public static void method_27024(class_374 a0, class_370.class_9037 a1, class_2561 a2, class_2561 a3) {  }
    /** Stand-in for Minecraft's client/toast/SystemToast$Type. */
    public static class class_9037 {
        /** PERIODIC_NOTIFICATION */ public static class_370.class_9037 field_47588;
    }
}
