package net.minecraft;

/** Stand-in for Minecraft's client/MinecraftClient. */
public class class_310 {
    /** getResourceManager */ public class_3300 method_1478() { return null; }
    /** getSoundManager */ public class_1144 method_1483() { return null; }
    /** getTextureManager */ public class_1060 method_1531() { return null; }
    /** getSession */ public class_320 method_1548() { return null; }
    /** getInstance */ public static class_310 method_1551() { return null; }
    /** getNetworkHandler */ public class_634 method_1562() { return null; }
    /** getToastManager */ public class_374 method_1566() { return null; }
    /** getWindow */ public class_1041 method_22683() { return null; }
    /** world */ public class_638 field_1687;
    /** options */ public class_315 field_1690;
    /** player */ public class_746 field_1724;
    /** currentScreen */ public class_437 field_1755;
    /** textRenderer */ public class_327 field_1772;
}
