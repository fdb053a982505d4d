package net.minecraft;

/** Stand-in for Minecraft's entity/mob/MobEntity. */
public abstract class class_1308 extends class_1309 {
    /** initialize */ public class_1315 method_5943(class_5425 a0, class_1266 a1, class_3730 a2, class_1315 a3) { return null; }
}
