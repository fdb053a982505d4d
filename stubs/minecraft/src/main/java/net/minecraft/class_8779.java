package net.minecraft;

/** Stand-in for Minecraft's advancement/AdvancementEntry. */
public class class_8779 {
    /** id */ public class_2960 comp_1919() { return null; }
    /** value */ public class_161 comp_1920() { return null; }
    /** id */ public class_2960 comp_1919;
    /** value */ public class_161 comp_1920;
}
