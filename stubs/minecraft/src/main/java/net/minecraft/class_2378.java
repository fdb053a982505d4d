package net.minecraft;

/** Stand-in for Minecraft's registry/Registry. */
public interface class_2378<T> extends Iterable<T> {
    /** getId */ default class_2960 method_10221(java.lang.Object a0) { return null; }
    /** get */ default java.lang.Object method_10223(class_2960 a0) { return null; }
    /** register */ public static java.lang.Object method_10230(class_2378 a0, class_2960 a1, java.lang.Object a2) { return null; }
    /** getIds */ default java.util.Set method_10235() { return null; }
    /** containsId */ default boolean method_10250(class_2960 a0) { return false; }
    /** getOrEmpty */ default java.util.Optional method_17966(class_2960 a0) { return null; }
    /** getCodec */ default com.mojang.serialization.Codec method_39673() { return null; }
    /** getEntryList */ default java.util.Optional method_40266(class_6862 a0) { return null; }
    /** streamEntries */ default java.util.stream.Stream method_40270() { return null; }
    /** streamTags */ default java.util.stream.Stream method_40273() { return null; }
    /** getEntry */ default java.util.Optional method_55841(class_2960 a0) { return null; }
}
