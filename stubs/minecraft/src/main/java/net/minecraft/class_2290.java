package net.minecraft;

/** Stand-in for Minecraft's command/argument/ItemStackArgument. */
public record class_2290(class_1792 item) {
    /** getItem */ public class_1792 method_9785() { return item; }
}
