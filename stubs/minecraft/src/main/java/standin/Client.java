package standin;

import java.io.PrintStream;
import net.minecraft.*;

/** Stand-in for the integrated client: its player over the host's, and the screen lines of the host's console, on the open screen. */
public class Client {
    /** What the loader does on the client: its setup, and around screen input. */
    public interface Hooks {
        /** The loader's client setup (once a game). */
        default void loadClient(class_310 mc) throws Exception { }
        /** Whether a key press may reach the screen. */
        default boolean allowKey(class_437 screen, int key, int mods) { return true; }
        default void beforeRender(class_437 screen, class_332 g) { }
        default void afterRender(class_437 screen, class_332 g) { }
        /** A key pressed with no screen open. */
        default void worldKey(int key) { }
    }

    /** The client and its player. */
    public final class_310 mc;
    public final class_746 player;
    private final class_3222 p;
    private final Hooks hooks;
    private final PrintStream out;
    private double mx, my;
    private static boolean loaded;

    /** The client of the host's joined player: its world and player over the server's, then the loader's client setup (once a game). */
    public Client(Host h, Hooks hooks, PrintStream out) throws Exception {
        this.hooks = hooks;
        this.out = out;
        p = h.player;
        mc = new class_310(new class_320(p.method_7334().getName(), p.method_5667()));
        class_634 net = new class_634(java.util.Set.of(h.server.method_30002().method_27983()));
        net.addPlayer(p.method_7334());
        // The join sends the client the server's recipes.
        net.method_2877().method_20702(h.server.method_3772().method_8126());
        player = new class_746(new class_638(h.server.method_30002()), p.method_7334(), net);
        mc.field_1687 = (class_638) player.method_37908();
        mc.field_1724 = player;
        player.sync(p);
        if (!loaded) hooks.loadClient(mc);
        loaded = true;
        bindMenus(player, p, h.server);
    }

    private int seenMessages, seenToasts;

    /** The client's menu clicks and closes reach the server player's open menu, as the game's packets carry them. */
    private void bindMenus(class_746 cp, class_3222 p, java.util.concurrent.Executor server) {
        mc.slotClicks = (sync, slot, button, action) -> server.execute(() -> {
            if (p.field_7512 != null && p.field_7512.syncId == sync) p.field_7512.method_7593(slot, button, action, p);
        });
        mc.menuClosed = sync -> {
            cp.field_7512 = null;
            server.execute(() -> {
                if (p.field_7512 != null && p.field_7512.syncId == sync) { p.field_7512.method_7595(p); p.field_7512 = null; }
            });
        };
    }

    /**
     * One client tick between the loader's start and end tick events: the player and the open menu's slots and cursor
     * synced from the server, the screen ticked and drawn, held keys released. Returns what the player saw.
     */
    public String tick(class_746 cp, class_3222 p, Runnable startTick, Runnable endTick) {
        cp.sync(p);
        // The server's menu sends its changed slots and its cursor stack, as the slot-update packets do.
        class_1703 c = cp.field_7512, sm = p.field_7512;
        if (c != null && sm != null && c.syncId == sm.syncId) {
            for (int i = 0; i < Math.min(c.field_7761.size(), sm.field_7761.size()); i++) {
                class_1799 st = sm.method_7611(i).method_7677();
                if (!class_1799.method_7973(st, c.method_7611(i).method_7677())) c.method_7611(i).method_7673(st.method_7972());
            }
            c.method_34254(sm.method_34255().method_7972());
        }
        startTick.run();
        mc.tick();
        endTick.run();
        if (mc.field_1755 != null) mc.field_1755.method_25393();
        frame();
        // Every key binding is released each tick, so a binding reads as pressed for one tick
        // only. In the game it stays pressed while its key is held.
        for (int code = 0; code < 400; code++) class_304.setKeyPressed(class_3675.class_307.field_1668, code, false);
        StringBuilder sb = new StringBuilder();
        while (seenMessages < cp.messages.size()) sb.append(cp.messages.get(seenMessages++)).append('\n');
        while (seenToasts < mc.method_1566().lines.size()) sb.append(mc.method_1566().lines.get(seenToasts++)).append('\n');
        return sb.toString();
    }

    /** The host's client function: "tick" runs {@link #tick}, other lines are screen lines. */
    public java.util.function.Function<String, String> console(Runnable startTick, Runnable endTick) {
        return line -> line.equals("tick") ? tick(player, p, startTick, endTick) : line(line.split("\\s+")) ? "" : null;
    }

    /** One frame of the open screen, as the game renders between ticks; draws nothing anywhere. */
    public void frame() {
        class_437 s = mc.field_1755;
        if (s == null) return;
        class_332 g = new class_332();
        hooks.beforeRender(s, g);
        // The render delta is always 0 here, where the game passes the frame's partial tick.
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
                // As in frame(), the render delta is fixed at 0.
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
