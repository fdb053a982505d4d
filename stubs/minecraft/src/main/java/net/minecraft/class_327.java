package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's client/font/TextRenderer: every character is 6 px wide, lines 9 px high. */
public class class_327 {
    /** Width of one character, in px. */
    public static final int CHAR_WIDTH = 6;

    /** getWidth */ public int method_1727(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }
    /** getWidth */ public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    /** wrapLines: breaks at newlines, then between words (or inside a word too long for a line). */
    public List<class_5481> method_1728(class_5348 text, int width) {
        // A fixed number of characters per line, e.g. 16 for 100 px, where Minecraft measures each
        // glyph.
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    out.add(class_5481.of(line.toString()));
                    line.setLength(0);
                } else if (line.length() > 0) line.append(' ');
                while (word.length() > max) {
                    out.add(class_5481.of(word.substring(0, max)));
                    word = word.substring(max);
                }
                line.append(word);
            }
            out.add(class_5481.of(line.toString()));
        }
        return out;
    }

    /** trimToWidth: the longest start of the text that fits the width. */
    public String method_27523(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }
}
