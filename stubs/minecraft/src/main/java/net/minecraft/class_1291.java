package net.minecraft;

/** Stand-in for Minecraft's entity/effect/StatusEffect. */
public class class_1291 {
    private final String key;

    public class_1291(String key) { this.key = key; }

    /** getName */ public class_2561 method_5560() { return class_2561.method_43471(key); }
}
