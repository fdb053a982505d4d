package net.minecraft;

/** Stand-in for Minecraft's registry/entry/RegistryEntryList. */
public interface class_6885<T> {
    /** get */ default class_6880 method_40240(int a0) { return null; }
    /** size */ default int method_40247() { return 0; }
    /** Stand-in for Minecraft's registry/entry/RegistryEntryList$Named. */
    public static class class_6888<T> implements class_6885<T> {
    }
}
