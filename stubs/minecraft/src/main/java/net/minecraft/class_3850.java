package net.minecraft;

/** Stand-in for Minecraft's village/VillagerData. */
public record class_3850(class_3852 profession) {
    /** getProfession */ public class_3852 method_16924() { return profession; }
}
