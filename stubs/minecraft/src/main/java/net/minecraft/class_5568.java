package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_5568 {
    /** getBlockPos */ default class_2338 method_24515() { return null; }
    /** getId */ default int method_5628() { return 0; }
    /** getUuid */ default java.util.UUID method_5667() { return null; }
    /** getBoundingBox */ default class_238 method_5829() { return null; }
}
