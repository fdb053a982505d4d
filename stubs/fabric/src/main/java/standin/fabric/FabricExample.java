package standin.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import standin.Host;

/**
 * Stand-in for Fabric Loader running the game: calls the entrypoints fabric.mod.json declares, starts the
 * host's integrated server, fires Fabric API's events around it and serves the host's console.
 */
public final class FabricExample {
    private static boolean loaded;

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
        FabricLoader.setup(world.toAbsolutePath().getParent(), EnvType.CLIENT,
                Map.of(mod.get("id").getAsString(), mod.get("name").getAsString()));
        // Mods load once per game; a second world in the same game only starts a new server.
        if (!loaded)
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
        loaded = true;
        Host h = new Host(world, player, opLevel, new Host.Hooks() {
            @Override public void tickStart(MinecraftServer s) { }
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
        }, out);
        MinecraftServer s = h.server;
        CommandRegistrationCallback.EVENT.invoker().register(s.method_3734().method_9235(), new class_7157() { }, class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(s);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(s);
        class_3222 p = h.join();
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, null, s);
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(p, true);
        h.flush();
        return h;
    }

    /** Disconnects the player, stops the server and writes its saved data. */
    public static void stop(Host h) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(h.player.field_13987, h.server);
        h.server.method_3760().remove(h.player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(h.server);
        h.server.save();
        h.flush();
    }
}
