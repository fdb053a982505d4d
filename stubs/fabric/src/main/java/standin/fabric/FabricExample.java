/*
 * Fabric Loader discovers every mod on the path, but this code reads one fabric.mod.json, the
 * first the class loader finds, and runs only that mod's entrypoints.
 */
package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
    private FabricExample() {
    }

    /** {@code [world-folder] [player] [op-level]}; console lines from stdin. */
    public static void main(String[] args) throws Exception {
        Host.main(args, FabricExample::start);
    }

    /** Loads the mod, starts the server and connects the player. */
    public static Host start(Path world, String player, int opLevel, PrintStream out) throws Exception {
        JsonObject mod;
        try (var in = FabricExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Fabric Loader also reports built-in mods such as minecraft, java and fabricloader as
        // loaded. This map holds only the mod that was read and, when detected, Team Reborn
        // Energy, so isModLoaded gives false for those built-in ids.
        Map<String, String> mods = new java.util.HashMap<>(Map.of(mod.get("id").getAsString(), mod.get("name").getAsString()));
        // The Team Reborn Energy stand-in on the class path is that mod installed.
        if (FabricExample.class.getClassLoader().getResource("team/reborn/energy/api/EnergyStorage.class") != null)
            mods.put("team_reborn_energy", "Team Reborn Energy");
        FabricLoader.setup(world.toAbsolutePath().getParent(), EnvType.CLIENT, mods);
        return Host.start(world, player, opLevel, new Host.Hooks() {
            @Override public void loadMods() throws Exception {
                // Each entry is read as a plain class name and built with its public no-argument
                // constructor. Fabric Loader also accepts object entries with an adapter and
                // Class::member references, and both fail here.
                for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                    ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
            }
            @Override public void starting(MinecraftServer s) {
                CommandRegistrationCallback.EVENT.invoker().register(s.method_3734().method_9235(), new class_7157() { }, class_2170.class_5364.INTEGRATED);
                ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(s);
                ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(s);
            }
            @Override public void connect(Host h) throws Exception { connectClient(h, mod, out); }
            @Override public void joined(class_3222 p) {
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, payload -> ServerPlayNetworking.send(p, payload), p.method_5682());
                ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(p, true);
            }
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
                // Base damage and damage taken both get the same amount, and blocked is always
                // false. Fabric API passes the damage before reductions, the damage taken after
                // them, and whether it was blocked.
                ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(e, source, amount, amount, false);
            }
            @Override public void leaving(class_3222 p) {
                class_310 mc = class_310.method_1551();
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.method_1562(), mc);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, p.method_5682());
            }
            @Override public void stopped(MinecraftServer s) { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(s); }
        }, out);
    }

    /**
     * The integrated client: its world and player over the server's, the client entrypoints, payloads
     * delivered both ways through their codecs, menus opened as screens, and the screen lines of the console.
     */
    private static void connectClient(Host h, JsonObject mod, PrintStream out) throws Exception {
        Client client = new Client(h, new Client.Hooks() {
            @Override public void loadClient(class_310 mc) throws Exception {
                for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
                    ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
            @Override public boolean allowKey(class_437 screen, int key, int mods) {
                // Listeners get a scancode of 0 rather than the key's real scancode.
                return ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, 0, mods);
            }
            // Listeners always get 0 for the mouse position and tick delta, unlike Fabric API,
            // which passes the real values.
            @Override public void beforeRender(class_437 screen, class_332 g) { ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, g, 0, 0, 0); }
            @Override public void afterRender(class_437 screen, class_332 g) { ScreenEvents.afterRender(screen).invoker().afterRender(screen, g, 0, 0, 0); }
            @Override public void worldKey(int key) { class_304.setKeyPressed(class_3675.class_307.field_1668, key, true); }
        }, out);
        class_310 mc = client.mc;
        mc.field_1690.load(FabricLoader.getInstance().getGameDir());
        ServerPlayNetworking.toClient = (sp, payload) -> mc.execute(() -> ClientPlayNetworking.receive(mc, payload));
        ClientPlayNetworking.toServer = payload -> h.server.execute(() -> ServerPlayNetworking.receive(h.player, payload));
        mc.afterInit = screen -> ScreenEvents.AFTER_INIT.invoker().afterInit(mc, screen, screen.field_22789, screen.field_22790);
        class_3222.menuOpened = (sp, factory) -> mc.execute(() -> openScreen(mc, client.player, sp, factory));
        h.client = client.console(() -> { }, () -> { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc); });
    }

    /** Opens the client's copy of a menu the server opened, as Fabric's open-screen packet does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openScreen(class_310 mc, class_746 cp, class_3222 sp, class_3908 factory) {
        class_1703 menu = sp.field_7512;
        class_1703 copy;
        if (factory instanceof ExtendedScreenHandlerFactory f && menu.getType() instanceof ExtendedScreenHandlerType t) {
            class_9129 buf = new class_9129(io.netty.buffer.Unpooled.buffer(), sp.method_56673());
            t.getPacketCodec().encode(buf, f.getScreenOpeningData(sp));
            Object data = t.getPacketCodec().decode(buf);
            copy = t.create(menu.syncId, cp.method_31548(), data);
        } else copy = menu.getType().create(menu.syncId, cp.method_31548());
        cp.field_7512 = copy;
        mc.method_1507(class_3929.create(copy, cp.method_31548(), factory.method_5476()));
    }

    /** Disconnects the player (the client leaves the world: its screen closes), stops the server and writes its saved data. */
    public static void stop(Host h) {
        h.stop();
    }
}
