package net.minecraft;

/** Stand-in for Minecraft's client/gui/tooltip/Tooltip: the text shown on hover. */
public class class_7919 {
    /** The tooltip's text. */
    public final class_2561 text;

    private class_7919(class_2561 text) { this.text = text; }

    /** of */ public static class_7919 method_47407(class_2561 text) { return new class_7919(text); }
}
