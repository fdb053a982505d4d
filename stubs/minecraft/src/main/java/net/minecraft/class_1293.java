package net.minecraft;

/** Stand-in for Minecraft's entity/effect/StatusEffectInstance. */
public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public boolean tick() { return duration == -1 || --duration > 0; }
    /** The effect. */ public class_6880<class_1291> type() { return type; }
    /** isInfinite */ public boolean method_48559() { return duration == -1; }
    /** getAmplifier */ public int method_5578() { return amplifier; }
    /** getDuration */ public int method_5584() { return duration; }
}
