package net.minecraft;

/** Stand-in for Minecraft's block/entity/SmokerBlockEntity. */
public class class_3723 extends class_2609 {
    public class_3723(class_2338 pos, class_2680 state) { super(class_2591.SMOKER, pos, state, class_3956.field_17548, 100); }
}
