package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/ingame/HandledScreens. */
public class class_3929 {
    /** register */ public static void method_17542(class_3917 a0, class_3929.class_3930 a1) {  }
    /** Stand-in for Minecraft's ?. */
    public static class class_3930<M extends class_1703, U extends class_437> {
    }
}
