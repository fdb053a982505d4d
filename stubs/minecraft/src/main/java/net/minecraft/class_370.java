package net.minecraft;

/** Stand-in for Minecraft's client/toast/SystemToast: a toast kept as a text line. */
public class class_370 {
    /** add */ public static void method_27024(class_374 manager, class_370.class_9037 type, class_2561 title, class_2561 description) {
        manager.add(title.getString() + (description == null ? "" : " - " + description.getString()));
    }

    /** Stand-in for Minecraft's client/toast/SystemToast$Type. */
    public static class class_9037 {
        /** PERIODIC_NOTIFICATION */ public static final class_370.class_9037 field_47588 = new class_9037();
    }
}
