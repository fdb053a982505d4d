/*
 * Turns a small ampersand markup into a styled text component, one sibling per run of same-styled
 * characters. parse scans the string once, collecting plain characters in a builder; each
 * recognised code first calls flush to emit the pending run with the old style, and a final flush
 * emits the tail.
 */
package com.ixrorex.cyanotype.client;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/** Mini message format:
 *   &0-&f / &l &o / &n  — color and decorations   &r — reset
 *   &#rrggbb            — literal hex color        \n — newline
 *   && — literal ampersand. */
final class Fmt {
    private Fmt() {}

    static class_5250 parse(String s) {
        // Turns the two-character sequence backslash-n into a real newline before scanning.
        s = s.replace("\\n", "\n");
        class_5250 root = class_2561.method_43473();
        class_2583 style = class_2583.field_24360;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A code needs a following character, so a trailing & or § stays literal text.
            if ((c == '&' || c == '§') && i + 1 < s.length()) {
                char k = s.charAt(i + 1);
                if (c == '&' && k == '&') {
                    sb.append('&');
                    i++;
                    continue;
                }
                // Needs six hex digits after '#'. For "&#ff8800Hi" the digits span 2..7, i becomes
                // 7 and the loop's i++ lands on 'H'. The new colour replaces the whole style,
                // dropping earlier decorations.
                if (k == '#' && i + 7 < s.length() + 0 && isHex(s, i + 2, 6)) {
                    flush(root, sb, style);
                    style = class_2583.field_24360.method_27703(
                            class_5251.method_27717(Integer.parseInt(s.substring(i + 2, i + 8), 16)));
                    i += 7;
                    continue;
                }
                // Lower-casing lets &L act like &l. An unknown code falls through, so the & is
                // kept and the next character is read normally.
                class_124 f = class_124.method_544(Character.toLowerCase(k));
                if (f != null) {
                    flush(root, sb, style);
                    // Reset and colour codes start from an empty style; other codes are layered
                    // onto the current one.
                    if (f == class_124.field_1070) style = class_2583.field_24360;
                    else if (f.method_543()) style = class_2583.field_24360.method_10977(f);
                    else style = style.method_27706(f);
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        flush(root, sb, style);
        return root;
    }

    private static boolean isHex(String s, int from, int n) {
        if (from + n > s.length()) return false;
        for (int i = from; i < from + n; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    private static void flush(class_5250 root, StringBuilder sb, class_2583 style) {
        // Skipping empty runs keeps back-to-back codes from adding empty siblings.
        if (sb.length() == 0) return;
        root.method_10852(class_2561.method_43470(sb.toString()).method_27696(style));
        sb.setLength(0);
    }

    /** Plain string (tooltips / labels that can't render &codes). */
    static String strip(String s) {
        return parse(s).getString();
    }
}
