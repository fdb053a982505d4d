package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.Migration;
import com.ixrorex.cyanotype.command.ResearchCommands;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.DevMode;
import com.ixrorex.cyanotype.data.DifficultyState;
import com.ixrorex.cyanotype.data.DifficultySync;
import com.ixrorex.cyanotype.data.FurnaceOwners;
import com.ixrorex.cyanotype.data.Profiler;
import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.data.TeamService;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.network.Chunked;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.util.Collection;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2363;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

/**
 * Server lifecycle, tick, furnace-ownership, command and login/logout handlers.
 */
public class ServerEvents {

    private ServerEvents() {}

    /** Runs the world migration before the server starts. */
    public static void onServerAboutToStart(MinecraftServer server) {
        Migration.world(server);
    }

    /** Loads the settings, definitions and research trees. */
    public static void onServerStarting(MinecraftServer server) {
        ServerSettings.load();
        CurrencyDefs.load();
        SourceDefs.load();
        TreeManager.load();
    }

    /** The server shut down — drop everything server-side. */
    public static void onServerStopped() {
        TreeManager.clear();
        RecipeLocks.clear();
        DifficultySync.clear();
        TaskEvents.clearCandidates();
        // Profiler load is reset to 1 before stopping so the next server starts from the default.
        Profiler.load = 1;
        Profiler.stop();
        DevMode.clear();
        TeamService.clear();
        Chunked.clearAll();
        ExtraTaskEvents.clear();
    }

    /** Watch the game's difficulty; any change re-locks every recipe. Also runs the per-tick services. */
    public static void onServerTick(MinecraftServer server) {
        try {
            // set returns true only when the difficulty differs from the stored value, so this
            // runs once per change.
            if (DifficultyState.set(server.method_27728().method_207())) {
                RecipeLocks.markAll();
                // Difficulty is a server-wide setting, so resync every player.
                server.method_3760().method_14571()
                        .forEach(ModNetwork::syncProgress);
            }
        } catch (Exception ex) {
            LogUtils.getLogger().error("Difficulty watch failed", ex);
        }
        // Each service sits in its own try so one failing does not stop the others or the flush.
        try {
            RecipeLocks.tick(server);
        } catch (Exception ex) {
            LogUtils.getLogger().error("Recipe locks tick failed", ex);
        }
        try {
            TeamService.tick(server);
        } catch (Exception ex) {
            LogUtils.getLogger().error("Team tick failed", ex);
        }
        // Queued progress is flushed every fifth tick.
        onServerTickFlush(server);
    }

    /** A player opening a furnace becomes its owner. */
    public static void onFurnaceOpen(class_1657 player, class_1937 level, class_2338 pos) {
        if (level.field_9236 || !(player instanceof class_3222 sp)) return;
        // Only furnace block entities take an owner; other menus opened here are ignored.
        if (level.method_8321(pos) instanceof class_2609) {
            FurnaceOwners.get(sp.method_5682()).set(level, pos, sp.method_5667());
        }
    }

    /** A furnace placed by a player is theirs. Non-players pass through. */
    public static void onFurnacePlaced(class_1297 placer, class_1937 lvl, class_2338 pos, class_2680 placed) {
        if (!(placer instanceof class_3222 sp) || lvl.field_9236) return;
        if (placed.method_26204() instanceof class_2363)
            FurnaceOwners.get(sp.method_5682()).set(lvl, pos, sp.method_5667());
    }

    /**
     * Static counter kept across servers; only its value mod 5 matters.
     */
    private static int flushTick = 0;
    private static void onServerTickFlush(MinecraftServer server) {
        if ((++flushTick) % 5 == 0) ModNetwork.flushProgress(server);
    }

    /** Forget the owner when a player breaks a furnace. */
    public static void onFurnaceBroken(class_1657 player, class_1937 lvl, class_2338 pos, class_2680 state) {
        if (!(player instanceof class_3222 sp) || lvl.field_9236) return;
        if (state.method_26204() instanceof class_2363)
            FurnaceOwners.get(sp.method_5682()).clear(lvl, pos);
    }

    public static void onCommands(CommandDispatcher<class_2168> dispatcher,
                                   class_7157 context) {
        ResearchCommands.register(dispatcher, context);
    }

    public static void onLogin(class_3222 sp) {
        // Recipe locks first, then push fresh data.
        RecipeLocks.onLogin(sp);
        ModNetwork.syncAll(sp);
    }

    /** Datapack (re)load: force a recipe-lock refresh for every listed player. */
    public static void onDatapackSync(Collection<class_3222> players) {
        players.forEach(p -> RecipeLocks.markForce(p.method_5667()));
    }

    public static void onLogout(class_1657 player) {
        // Cleanup that works for any player runs first; server-only services need the server
        // player type.
        DevMode.remove(player.method_5667());
        Chunked.forget(player.method_5667());
        if (player instanceof class_3222 sp) {
            TaskEvents.forget(sp.method_5667());
            RecipeLocks.onLogout(sp);
            TeamService.onLogout(sp);
        }
        // Lock state is dropped after onLogout, which may still need it for this player.
        RecipeLocks.forget(player.method_5667());
        DifficultySync.forget(player.method_5667());
    }

}
