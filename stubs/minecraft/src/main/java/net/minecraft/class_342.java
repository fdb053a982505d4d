package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** Stand-in for Minecraft's client/gui/widget/TextFieldWidget: one line of editable text with a cursor. */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int cursor, first, maxLength = 32, color = 0xE0E0E0;
    private boolean background = true;
    private Consumer<String> listener;
    private Predicate<String> predicate = s -> true;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    /** getText */ public String method_1882() { return text; }
    /** The cursor's index in the text. */ public int getCursor() { return cursor; }

    /** setText: refused if the predicate rejects it; cut to the max length; cursor to the end. */
    public void method_1852(String s) {
        if (!predicate.test(s)) return;
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        cursor = text.length();
        changed();
    }

    private void changed() { if (listener != null) listener.accept(text); }

    /** Replaces the text with one edited at the cursor, if allowed; the cursor moves to newCursor. */
    private void edit(String s, int newCursor) {
        if (s.length() > maxLength || !predicate.test(s)) return;
        text = s;
        cursor = newCursor;
        changed();
    }

    /** setMaxLength: also cuts the current text. */
    public void method_1880(int n) {
        maxLength = n;
        if (text.length() > n) { text = text.substring(0, n); cursor = Math.min(cursor, n); changed(); }
    }

    /** setDrawsBackground */ public void method_1858(boolean b) { background = b; }
    /** setChangedListener */ public void method_1863(Consumer<String> l) { listener = l; }
    /** setEditableColor */ public void method_1868(int c) { color = c; }
    /** setCursorToStart */ public void method_1870(boolean shift) { cursor = 0; first = 0; }
    /** setTextPredicate */ public void method_1890(Predicate<String> p) { predicate = p; }
    /** setPlaceholder */ public void method_47404(class_2561 p) { placeholder = p; }

    /** charTyped: inserts a printable character when focused. */
    @Override public boolean method_25400(char c, int mods) {
        if (!field_22764 || !method_25370() || c < ' ' || c == 127 || c == '\u00a7') return false;
        edit(text.substring(0, cursor) + c + text.substring(cursor), cursor + 1);
        return true;
    }

    /** keyPressed: backspace, delete, left/right arrows, home, end. */
    @Override public boolean method_25404(int key, int scan, int mods) {
        if (!field_22764 || !method_25370()) return false;
        // Minecraft's field also handles shift-selection and ctrl+A/C/V/X; this one has no
        // selection or clipboard.
        switch (key) {
            case 259 -> { if (cursor > 0) edit(text.substring(0, cursor - 1) + text.substring(cursor), cursor - 1); }
            case 261 -> { if (cursor < text.length()) edit(text.substring(0, cursor) + text.substring(cursor + 1), cursor); }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> { return false; }
        }
        return true;
    }

    private int textX() { return method_46426() + (background ? 4 : 0); }
    private int inner() { return field_22758 - (background ? 8 : 0); }

    /** onClick: puts the cursor at the clicked character. */
    @Override public void method_25348(double mx, double my) {
        // This treats every character as CHAR_WIDTH wide, while Minecraft measures real glyph
        // widths.
        cursor = Math.min(text.length(), first + Math.max(0, (int) Math.round((mx - textX()) / class_327.CHAR_WIDTH)));
    }

    /** renderWidget: the visible part of the text (scrolled to keep the cursor in view), or the placeholder. */
    @Override protected void method_48579(class_332 g, int mx, int my, float delta) {
        int y = method_46427() + (background ? (field_22759 - 8) / 2 : 0);
        if (text.isEmpty() && placeholder != null) { g.method_51439(font, placeholder, textX(), y, 0xFF808080, true); return; }
        first = Math.min(first, cursor);
        if (font.method_1727(text.substring(first, cursor)) > inner()) first = cursor - inner() / class_327.CHAR_WIDTH;
        g.method_51433(font, font.method_27523(text.substring(first), inner()), textX(), y, color, true);
    }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
}
