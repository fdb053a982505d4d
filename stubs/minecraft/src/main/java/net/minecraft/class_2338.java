package net.minecraft;

/** Stand-in for Minecraft's util/math/BlockPos. */
public class class_2338 {
    /** asLong */ public long method_10063() { return 0; }
    /** iterate */ public static java.lang.Iterable method_10097(class_2338 a0, class_2338 a1) { return null; }
    /** PACKET_CODEC */ public static class_9139 field_48404;
}
