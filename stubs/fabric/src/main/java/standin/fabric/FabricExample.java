package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import standin.Client;
import standin.Host;

/**
 * Stand-in for Fabric Loader running the game: calls the entrypoints fabric.mod.json declares, starts the
 * host's integrated server, fires Fabric API's events around it and serves the host's console.
 */
public final class FabricExample {
    private static boolean loaded, clientLoaded;

    private FabricExample() {
    }

    /** {@code [world-folder] [player] [op-level]}; console lines from stdin. */
    public static void main(String[] args) throws Exception {
        Host h = start(Path.of(args.length > 0 ? args[0] : "run/world"), args.length > 1 ? args[1] : "Dev",
                args.length > 2 ? Integer.parseInt(args[2]) : 4, System.out);
        h.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        stop(h);
    }

    /** Loads the mod, starts the server and connects the player. */
    public static Host start(Path world, String player, int opLevel, PrintStream out) throws Exception {
        JsonObject mod;
        try (var in = FabricExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Map<String, String> mods = new java.util.HashMap<>(Map.of(mod.get("id").getAsString(), mod.get("name").getAsString()));
        // The Team Reborn Energy stand-in on the class path is that mod installed.
        if (FabricExample.class.getClassLoader().getResource("team/reborn/energy/api/EnergyStorage.class") != null)
            mods.put("team_reborn_energy", "Team Reborn Energy");
        FabricLoader.setup(world.toAbsolutePath().getParent(), EnvType.CLIENT, mods);
        // Mods load once per game; a second world in the same game only starts a new server.
        if (!loaded)
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
        loaded = true;
        Host h = new Host(world, player, opLevel, new Host.Hooks() {
            @Override public void tickStart(MinecraftServer s) { ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(s); }
            @Override public void tickEnd(MinecraftServer s) { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(s); }
            @Override public boolean useBlock(class_3222 p, class_1268 hand, class_3965 hit) {
                return UseBlockCallback.EVENT.invoker().interact(p, p.method_37908(), hand, hit) != class_1269.field_5811;
            }
            @Override public boolean beforeBreak(class_3222 p, class_2338 pos, class_2680 st, class_2586 be) {
                return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(p.method_37908(), p, pos, st, be);
            }
            @Override public void afterBreak(class_3222 p, class_2338 pos, class_2680 st, class_2586 be) {
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(p.method_37908(), p, pos, st, be);
            }
            @Override public boolean useItem(class_3222 p, class_1268 hand) {
                return UseItemCallback.EVENT.invoker().interact(p, p.method_37908(), hand).result() != class_1269.field_5811;
            }
            @Override public boolean useEntity(class_3222 p, class_1268 hand, class_1297 e) {
                return UseEntityCallback.EVENT.invoker().interact(p, p.method_37908(), hand, e, null) != class_1269.field_5811;
            }
            @Override public void died(class_1309 e, class_1282 source) { ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(e, source); }
            @Override public void damaged(class_1309 e, class_1282 source, float amount) {
                ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(e, source, amount, amount, false);
            }
        }, out);
        MinecraftServer s = h.server;
        CommandRegistrationCallback.EVENT.invoker().register(s.method_3734().method_9235(), new class_7157() { }, class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(s);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(s);
        class_3222 p = h.join();
        connectClient(h, mod, out);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, payload -> ServerPlayNetworking.send(p, payload), s);
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(p, true);
        h.tick(1);
        return h;
    }

    /**
     * The integrated client: its world and player over the server's, the client entrypoints, payloads
     * delivered both ways through their codecs, menus opened as screens, and the screen lines of the console.
     */
    private static void connectClient(Host h, JsonObject mod, PrintStream out) throws Exception {
        MinecraftServer s = h.server;
        class_3222 p = h.player;
        class_310 mc = new class_310(new class_320(p.method_7334().getName(), p.method_5667()));
        class_634 net = new class_634(java.util.Set.of(s.method_30002().method_27983()));
        net.addPlayer(p.method_7334());
        // The join sends the client the server's recipes.
        net.method_2877().method_20702(s.method_3772().method_8126());
        class_746 cp = new class_746(new class_638(s.method_30002()), p.method_7334(), net);
        mc.field_1687 = (class_638) cp.method_37908();
        mc.field_1724 = cp;
        cp.sync(p);
        if (!clientLoaded)
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
                ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        clientLoaded = true;
        mc.field_1690.load(FabricLoader.getInstance().getGameDir());
        ServerPlayNetworking.toClient = (sp, payload) -> mc.execute(() -> ClientPlayNetworking.receive(mc, payload));
        ClientPlayNetworking.toServer = payload -> s.execute(() -> ServerPlayNetworking.receive(p, payload));
        mc.afterInit = screen -> ScreenEvents.AFTER_INIT.invoker().afterInit(mc, screen, screen.field_22789, screen.field_22790);
        class_3222.menuOpened = (sp, factory) -> mc.execute(() -> openScreen(mc, cp, sp, factory));
        Client client = new Client(mc, new Client.Hooks() {
            @Override public boolean allowKey(class_437 screen, int key, int mods) {
                return ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, 0, mods);
            }
            @Override public void beforeRender(class_437 screen, class_332 g) { ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, g, 0, 0, 0); }
            @Override public void afterRender(class_437 screen, class_332 g) { ScreenEvents.afterRender(screen).invoker().afterRender(screen, g, 0, 0, 0); }
            @Override public void worldKey(int key) { class_304.setKeyPressed(class_3675.class_307.field_1668, key, true); }
        }, out);
        client.bindMenus(cp, p, s);
        h.client = client.console(cp, p, () -> { }, () -> { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc); });
    }

    /** Opens the client's copy of a menu the server opened, as Fabric's open-screen packet does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openScreen(class_310 mc, class_746 cp, class_3222 sp, class_3908 factory) {
        class_1703 menu = sp.field_7512;
        class_1703 copy;
        if (factory instanceof ExtendedScreenHandlerFactory f && menu.getType() instanceof ExtendedScreenHandlerType t) {
            class_9129 buf = new class_9129(io.netty.buffer.Unpooled.buffer(), sp.method_56673());
            ((class_9139) t.getPacketCodec()).encode(buf, f.getScreenOpeningData(sp));
            Object data = ((class_9139) t.getPacketCodec()).decode(buf);
            copy = t.create(menu.syncId, cp.method_31548(), data);
        } else copy = ((class_3917<?>) menu.getType()).create(menu.syncId, cp.method_31548());
        cp.field_7512 = copy;
        mc.method_1507(class_3929.create(copy, cp.method_31548(), factory.method_5476()));
    }

    /** Disconnects the player (the client leaves the world: its screen closes), stops the server and writes its saved data. */
    public static void stop(Host h) {
        class_310 mc = class_310.method_1551();
        mc.method_1507(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.method_1562(), mc);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(h.player.field_13987, h.server);
        h.server.method_3760().remove(h.player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(h.server);
        h.server.save();
        h.flush();
    }
}
