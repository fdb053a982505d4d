package net.minecraft;

/** Stand-in for Minecraft's client/sound/SoundManager: plays nothing. */
public class class_1144 {
    /** play */ public void method_4873(class_1113 sound) { }
}
