package standin;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game host: the integrated server on a world folder, one player, and the console that
 * DESIGN.md describes. Each loader's example hands it the loader's hooks.
 */
public class Host {
    /** What the loader does around the host's actions. */
    public interface Hooks {
        /** The loader's mods loaded (once a game). */
        default void loadMods() throws Exception { }
        /** The server starting, before the player joins: the loader's start events (its commands registered). */
        default void starting(MinecraftServer s) { }
        /** The integrated client connected to the player who joined. */
        default void connect(Host h) throws Exception { }
        /** After the player joined and the client connected. */
        default void joined(class_3222 p) { }
        /** The player leaving, their client's screen closed, before the server removes them. */
        default void leaving(class_3222 p) { }
        /** After the server stopped, before it saves. */
        default void stopped(MinecraftServer s) { }
        default void tickStart(MinecraftServer s) { }
        default void tickEnd(MinecraftServer s) { }
        /** A block use; true when the loader's events took it. */
        default boolean useBlock(class_3222 p, class_1268 hand, class_3965 hit) { return false; }
        /** Before a break; false cancels it. */
        default boolean beforeBreak(class_3222 p, class_2338 pos, class_2680 state, class_2586 be) { return true; }
        default void afterBreak(class_3222 p, class_2338 pos, class_2680 state, class_2586 be) { }
        /** A use of the held item in the air; true when the loader's events took it. */
        default boolean useItem(class_3222 p, class_1268 hand) { return false; }
        /** A right-click on an entity; true when the loader's events took it. */
        default boolean useEntity(class_3222 p, class_1268 hand, class_1297 e) { return false; }
        /** After a living entity died. */
        default void died(class_1309 e, class_1282 source) { }
        /** After an entity took damage. */
        default void damaged(class_1309 e, class_1282 source, float amount) { }
        /** After a living entity finished using an item over time (eaten, drunk): the stack as it was. */
        default void finishedUsing(class_1309 e, class_1799 stack) { }
    }

    /** A loader's start: the game on the world folder, the player with their op level, the console printing to out. */
    public interface Start { Host start(Path world, String player, int opLevel, PrintStream out) throws Exception; }

    private static boolean loaded;

    /** The integrated client's tick ("tick") and screen lines: what it printed, or null for a line it doesn't take. */
    public java.util.function.Function<String, String> client = line -> null;

    public final MinecraftServer server;
    public class_3222 player;
    private final String playerName;
    private final Hooks hooks;
    private final PrintStream out;
    private int seenMessages, seenPackets;

    public Host(Path worldDir, String playerName, int opLevel, Hooks hooks, PrintStream out) {
        this.server = new MinecraftServer(worldDir);
        this.hooks = hooks;
        this.out = out;
        this.playerName = playerName;
        class_1309.useFinished = hooks::finishedUsing;
        server.setOp(playerName, opLevel);
    }

    /** A start's main: {@code [world-folder] [player] [op-level]}; console lines from stdin, then the stop. */
    public static void main(String[] args, Start start) throws Exception {
        Host h = start.start(Path.of(args.length > 0 ? args[0] : "run/world"), args.length > 1 ? args[1] : "Dev",
                args.length > 2 ? Integer.parseInt(args[2]) : 4, System.out);
        h.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        h.stop();
    }

    /**
     * Starts the game on the world: the loader's mods (once a game; a second world in the same game only starts a new
     * server), the server, the player joined with the integrated client connected, then one tick.
     */
    public static Host start(Path world, String player, int opLevel, Hooks hooks, PrintStream out) throws Exception {
        if (!loaded) hooks.loadMods();
        loaded = true;
        Host h = new Host(world, player, opLevel, hooks, out);
        hooks.starting(h.server);
        h.join();
        hooks.connect(h);
        hooks.joined(h.player);
        h.tick(1);
        return h;
    }

    /** Disconnects the player (the client leaves the world: its screen closes), stops the server and writes its saved data. */
    public void stop() {
        class_310.method_1551().method_1507(null);
        hooks.leaving(player);
        server.method_3760().remove(player);
        hooks.stopped(server);
        server.save();
        flush();
    }

    /** Connects the player (offline-mode UUID from the name). */
    public class_3222 join() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        player = server.method_3760().connect(profile);
        player.setPos(0.5, 64, 0.5);
        return player;
    }

    /** n game ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            class_156.tick();
            hooks.tickStart(server);
            server.tick();
            hooks.tickEnd(server);
            String c = client.apply("tick");
            if (c != null) out.print(c);
        }
        flush();
    }

    /** Prints what the player received since the last call. */
    public void flush() {
        while (seenMessages < player.messages.size()) out.println(player.messages.get(seenMessages++));
        while (seenPackets < player.field_13987.sent.size()) {
            class_2596<?> p = player.field_13987.sent.get(seenPackets++);
            if (p instanceof class_5904 t) out.println("title: " + t.text().getString());
            else if (p instanceof class_5903 t) out.println("subtitle: " + t.text().getString());
        }
    }

    /** Reads console lines until the end, then stops. */
    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) line(line.trim());
    }

    /** One console line. */
    public void line(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "tick" -> { tick(a.length > 1 ? Integer.parseInt(a[1]) : 20); return; }
                case "give" -> {
                    class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(a[1]));
                    player.method_31548().method_7398(new class_1799(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                }
                case "hold" -> player.method_31548().selectedSlot = Integer.parseInt(a[1]);
                case "name" -> player.method_6047().method_57379(class_9334.field_49631, class_2561.method_43470(line.substring(4).trim()));
                case "sneak" -> player.sneaking = !a[1].equals("off");
                case "place" -> {
                    class_2248 b = class_7923.field_41175.method_10223(class_2960.method_60654(a[1]));
                    class_2338 pos = pos(a, 2);
                    class_2680 st = b.method_9564();
                    server.method_30002().setBlock(pos, st);
                    b.method_9567(server.method_30002(), pos, st, player, player.method_6047());
                }
                case "use" -> { if (a.length == 1) useItem(); else use(pos(a, 1)); }
                case "spawn" -> {
                    class_1297 e = class_7923.field_41177.method_10223(class_2960.method_60654(a[1])).create(server.method_30002());
                    e.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    server.method_30002().method_8649(e);
                }
                case "interact" -> {
                    // As the game's client does, the off hand is tried when the main hand passes.
                    class_1297 e = nearest(a[1]);
                    if (!hooks.useEntity(player, class_1268.field_5808, e)) hooks.useEntity(player, class_1268.field_5810, e);
                }
                case "kill" -> {
                    class_1297 e = nearest(a[1]);
                    // The entity is discarded outright, with no damage, drops or death of its own;
                    // only the loader's died hook hears of it.
                    e.method_31472();
                    hooks.died((class_1309) e, new class_1282(player));
                }
                case "break" -> breakBlock(pos(a, 1));
                case "attack" -> attack(a[1]);
                case "hurt" -> {
                    float amount = Float.parseFloat(a[1]);
                    // Health drops directly, with no armour, invulnerability time or death at
                    // zero, unlike the game's damage.
                    player.health -= amount;
                    hooks.damaged(player, new class_1282(), amount);
                }
                default -> {
                    if (line.startsWith("/")) server.method_3734().method_44252(player.method_5671(), line);
                    else {
                        String r = client.apply(line);
                        if (r == null) out.println("error: unknown console line: " + line);
                        else if (!r.isEmpty()) out.print(r);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("error: " + line + ": " + e);
        }
        tick(1);
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** The entity of that type nearest the player. */
    private class_1297 nearest(String type) {
        Object t = class_7923.field_41177.method_10223(class_2960.method_60654(type));
        return server.method_30002().entities().stream().filter(e -> e.method_5864() == t)
                .min(java.util.Comparator.comparingDouble(player::method_5858)).orElseThrow(() -> new IllegalArgumentException("no " + type + " in the world"));
    }

    private void use(class_2338 pos) {
        class_3218 w = server.method_30002();
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), class_2350.UP, pos, false);
        if (hooks.useBlock(player, class_1268.field_5808, hit)) return;
        class_2680 st = w.method_8320(pos);
        class_9062 r = st.useWithItem(player.method_6047(), w, player, class_1268.field_5808, hit);
        if (!r.accepted()) st.use(w, player, hit);
    }

    /** The held item used in the air: unless the loader's events take it, an item used over time (food, drink) is in use until its time is over. */
    private void useItem() {
        class_1799 held = player.method_6047();
        if (hooks.useItem(player, class_1268.field_5808) || held.method_7935(player) <= 0) return;
        player.using = held;
        player.useLeft = held.method_7935(player);
    }

    /** The player hits the nearest living entity of that type for their attack damage. */
    private void attack(String type) {
        class_1309 e = (class_1309) nearest(type);
        float amount = (float) player.method_45325(class_7923.field_41190.method_55841(class_2960.method_60654("generic.attack_damage")).orElseThrow());
        // No armour, cooldown or knockback applies, unlike the game's attack.
        e.health -= amount;
        hooks.damaged(e, new class_1282(player), amount);
    }

    private void breakBlock(class_2338 pos) {
        class_3218 w = server.method_30002();
        class_2680 st = w.method_8320(pos);
        class_2586 be = w.method_8321(pos);
        if (!hooks.beforeBreak(player, pos, st, be)) return;
        st.replaced(w, pos, class_2246.field_10124.method_9564());
        w.setBlock(pos, null);
        hooks.afterBreak(player, pos, st, be);
    }
}
