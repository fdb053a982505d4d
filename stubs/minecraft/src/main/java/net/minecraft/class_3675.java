package net.minecraft;

import java.util.Locale;

/** Stand-in for Minecraft's client/util/InputUtil: key types, and GLFW key codes by name for the host. */
public class class_3675 {
    /** Host: the GLFW key code of a key name ("a", "7", "escape", "enter", "left", "f1", "left.alt", ...), or a number; -1 if unknown. */
    public static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.matches("-?\\d{2,}")) return Integer.parseInt(n);
        if (n.length() == 1) {
            char c = n.charAt(0);
            return c >= 'a' && c <= 'z' ? c - 'a' + 65 : c >= '0' && c <= '9' ? c : -1;
        }
        if (n.matches("f([1-9]|1[0-2])")) return 289 + Integer.parseInt(n.substring(1));
        return switch (n) {
            case "space" -> 32;
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "insert" -> 260;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "page.up" -> 266;
            case "page.down" -> 267;
            case "home" -> 268;
            case "end" -> 269;
            case "keypad.enter" -> 335;
            case "left.shift", "shift" -> 340;
            case "left.control", "control", "ctrl" -> 341;
            case "left.alt", "alt" -> 342;
            default -> -1;
        };
    }

    /** Stand-in for Minecraft's client/util/InputUtil$Type. */
    public static enum class_307 {
        /** KEYSYM */ field_1668,
        /** Scan codes. */ SCANCODE,
        /** Mouse buttons. */ MOUSE;
    }
}
