package standin;

import java.io.PrintStream;
import net.minecraft.*;

/** Stand-in for the integrated client's input: the screen lines of the host's console, on the open screen. */
public class Client {
    /** What the loader does around screen input. */
    public interface Hooks {
        /** Whether a key press may reach the screen. */
        default boolean allowKey(class_437 screen, int key, int mods) { return true; }
        default void beforeRender(class_437 screen, class_332 g) { }
        default void afterRender(class_437 screen, class_332 g) { }
        /** A key pressed with no screen open. */
        default void worldKey(int key) { }
    }

    private final class_310 mc;
    private final Hooks hooks;
    private final PrintStream out;
    private double mx, my;

    public Client(class_310 mc, Hooks hooks, PrintStream out) {
        this.mc = mc;
        this.hooks = hooks;
        this.out = out;
    }

    /** One frame of the open screen, as the game renders between ticks; draws nothing anywhere. */
    public void frame() {
        class_437 s = mc.field_1755;
        if (s == null) return;
        class_332 g = new class_332();
        hooks.beforeRender(s, g);
        s.method_25394(g, (int) mx, (int) my, 0);
        hooks.afterRender(s, g);
    }

    /** The mouse goes to (x, y) and a frame passes there, as when a hand moves it before pressing. */
    private void moveTo(double x, double y) {
        if (x == mx && y == my) return;
        mx = x;
        my = y;
        frame();
    }

    /** Handles a screen line; false when the line is not one. */
    public boolean line(String[] a) {
        class_437 s = mc.field_1755;
        switch (a[0]) {
            case "screen" -> {
                if (s == null) { out.println("screen: none"); return true; }
                class_332 g = new class_332();
                hooks.beforeRender(s, g);
                s.method_25394(g, (int) mx, (int) my, 0);
                hooks.afterRender(s, g);
                out.println("screen: " + s.getClass().getSimpleName());
                for (class_332.DrawnText t : g.texts) out.println("  " + t.x() + "," + t.y() + " " + t.text());
            }
            case "close" -> { if (s != null) s.method_25419(); }
            case "click", "press", "release" -> {
                moveTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                int b = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                if (!a[0].equals("release")) { mc.heldButtons.add(b); if (s != null) s.method_25402(mx, my, b); }
                if (!a[0].equals("press")) { mc.heldButtons.remove(b); if (mc.field_1755 != null) mc.field_1755.method_25406(mx, my, b); }
            }
            case "drag" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                // With no button down it is a plain move.
                if (s != null && !mc.heldButtons.isEmpty()) s.method_25403(x, y, mc.heldButtons.iterator().next(), x - mx, y - my);
                moveTo(x, y);
            }
            case "scroll" -> { if (s != null) s.method_25401(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3])); }
            case "key" -> {
                int key = class_3675.keyCode(a[1]), mods = 0;
                for (int i = 2; i < a.length; i++) {
                    int m = switch (a[i]) { case "ctrl" -> 2; case "shift" -> 1; case "alt" -> 4; default -> 0; };
                    mods |= m;
                    mc.heldKeys.add(class_3675.keyCode("left." + a[i].replace("ctrl", "control")));
                }
                if (s == null) hooks.worldKey(key);
                else if (hooks.allowKey(s, key, mods)) s.method_25404(key, 0, mods);
                mc.heldKeys.clear();
            }
            case "type" -> {
                if (s != null) for (char c : String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length)).toCharArray()) s.method_25400(c, 0);
            }
            default -> { return false; }
        }
        return true;
    }
}
