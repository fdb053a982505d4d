package net.minecraft;

/** Stand-in for Minecraft's util/Formatting: the colour and reset codes the code uses. */
public enum class_124 {
    field_1060('a', 0x55FF55), field_1061('c', 0xFF5555), field_1062('3', 0x00AAAA), field_1063('8', 0x555555),
    field_1065('6', 0xFFAA00), field_1070('r', -1), field_1075('b', 0x55FFFF), field_1076('d', 0xFF55FF), field_1080('7', 0xAAAAAA);

    final char code;
    final Integer rgb;

    class_124(char code, int rgb) {
        this.code = code;
        this.rgb = rgb < 0 ? null : rgb;
    }

    /** isColor */ public boolean method_543() { return rgb != null; }
    /** byCode */ public static class_124 method_544(char c) {
        // Codes outside the nine constants here give null, though the game knows them.
        for (class_124 f : values()) if (f.code == Character.toLowerCase(c)) return f;
        return null;
    }
    @Override public String toString() { return "\u00a7" + code; }
}
