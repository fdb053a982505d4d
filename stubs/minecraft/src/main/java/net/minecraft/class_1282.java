package net.minecraft;

/** Stand-in for Minecraft's entity/damage/DamageSource. */
public class class_1282 {
    private final class_1297 attacker;

    public class_1282() { this(null); }
    /** A source whose attacker is this entity (null for none). */
    public class_1282(class_1297 attacker) { this.attacker = attacker; }

    /** isIn */ public boolean method_48789(class_6862 a0) { return false; }
    /** isOf */ public boolean method_49708(class_5321 a0) { return false; }
    /** getAttacker */ public class_1297 method_5529() { return attacker; }
}
