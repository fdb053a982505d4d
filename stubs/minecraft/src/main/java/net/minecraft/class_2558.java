package net.minecraft;

/** Stand-in for Minecraft's text/ClickEvent. */
public record class_2558(class_2558.class_2559 action, String value) {
    /** Stand-in for Minecraft's text/ClickEvent$Action. */
    public static enum class_2559 {
        field_11750;
    }
}
