package net.minecraft;

/** Stand-in for Minecraft's entity/damage/DamageSource. */
public class class_1282 {
    /** isIn */ public boolean method_48789(class_6862 a0) { return false; }
    /** isOf */ public boolean method_49708(class_5321 a0) { return false; }
    /** getAttacker */ public class_1297 method_5529() { return null; }
}
