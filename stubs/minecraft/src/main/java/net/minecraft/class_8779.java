package net.minecraft;

/** Stand-in for Minecraft's advancement/AdvancementEntry. */
public record class_8779(class_2960 comp_1919, class_161 comp_1920) {
}
