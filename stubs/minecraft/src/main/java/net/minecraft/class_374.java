package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's client/toast/ToastManager: the toasts shown, as "toast: text" lines for the host to print. */
public class class_374 {
    /** Toast lines not yet printed; the host drains them. */
    public final List<String> lines = new ArrayList<>();

    /** Shows a toast with this text. */
    public void add(String text) { lines.add("toast: " + text); }
}
