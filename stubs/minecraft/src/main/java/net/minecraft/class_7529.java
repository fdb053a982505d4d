/*
 * Edits a text and a cursor index from typed characters and a few key codes, and draws the wrapped
 * lines with no scrolling and no visible cursor.
 */
package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/EditBoxWidget: multi-line editable text, wrapped to the width. */
public class class_7529 extends class_339 {
    private final class_327 font;
    private final class_2561 placeholder;
    private String text = "";
    private int cursor, maxLength = Integer.MAX_VALUE;

    public class_7529(class_327 font, int x, int y, int w, int h, class_2561 placeholder, class_2561 message) {
        super(x, y, w, h, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** getText */ public String method_44405() { return text; }
    /** setText: cut to the max length; cursor to the end. */
    public void method_44400(String s) { text = s.length() > maxLength ? s.substring(0, maxLength) : s; cursor = text.length(); }
    /** setMaxLength */ public void method_44402(int n) { maxLength = n; if (text.length() > n) method_44400(text); }

    private void insert(String s) {
        // Input that would go past the maximum length is dropped whole, whereas Minecraft's edit
        // box cuts it to fit.
        if (text.length() + s.length() > maxLength) return;
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
    }

    /** charTyped: inserts a printable character when focused. */
    @Override public boolean method_25400(char c, int mods) {
        if (!field_22764 || !method_25370() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insert(String.valueOf(c));
        return true;
    }

    /** keyPressed: enter (newline), backspace, delete, left/right arrows. */
    @Override public boolean method_25404(int key, int scan, int mods) {
        if (!field_22764 || !method_25370()) return false;
        switch (key) {
            case 257, 335 -> insert("\n");
            case 259 -> { if (cursor > 0) { text = text.substring(0, cursor - 1) + text.substring(cursor); cursor--; } }
            case 261 -> { if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1); }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            default -> { return false; }
        }
        return true;
    }

    /** renderWidget: the wrapped lines from the top, or the placeholder. */
    @Override protected void method_48579(class_332 g, int mx, int my, float delta) {
        int x = method_46426() + 4, y = method_46427() + 4;
        if (text.isEmpty()) { g.method_51439(font, placeholder, x, y, 0xFF808080, false); return; }
        for (class_5481 line : font.method_1728(class_5348.method_29430(text), field_22758 - 8)) {
            if (y + 9 > method_46427() + field_22759) break;
            g.method_51430(font, line, x, y, 0xE0E0E0, false);
            y += 9;
        }
    }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
}
