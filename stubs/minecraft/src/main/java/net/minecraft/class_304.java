package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's client/option/KeyBinding: a key with its default binding, held down by the host. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private int code;
    private final String category;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** Forge/NeoForge's constructor with a key conflict context (ignored). */
    public class_304(String translationKey, Object conflictContext, class_3675.class_307 type, int code, String category) {
        this(translationKey, type, code, category);
    }

    /** Host: sets the key (or mouse button) of this type and code down or up for every binding on it. */
    public static void setKeyPressed(class_3675.class_307 type, int code, boolean down) {
        // Sets every binding on the key, where Minecraft's key map holds one binding per key.
        for (class_304 k : ALL) if (k.type == type && k.code == code) k.pressed = down;
    }

    /** Host: binds every key binding of this translation key to a GLFW key code, as options.txt does. */
    public static void bind(String translationKey, int code) {
        for (class_304 k : ALL) if (k.translationKey.equals(translationKey)) k.code = code;
    }

    /** matchesKey */ public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 ? code != -1 && keyCode == code : type != class_3675.class_307.MOUSE && scanCode == code;
    }
    /** isPressed */ public boolean method_1434() { return pressed; }
    @Override public String toString() { return translationKey + " (" + category + ")"; }
}
