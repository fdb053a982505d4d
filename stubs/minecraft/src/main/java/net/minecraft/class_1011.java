package net.minecraft;

/** Stand-in for Minecraft's client/texture/NativeImage. */
public class class_1011 {
    /** getWidth */ public int method_4307() { return 0; }
    /** read */ public static class_1011 method_4309(java.io.InputStream a0) { return null; }
    /** getHeight */ public int method_4323() { return 0; }
}
