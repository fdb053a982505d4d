/*
 * Connects the mod's network payloads to server and client handlers, and pushes settings, trees
 * and per-player progress to clients. register binds each payload type through a NetRegistrar.
 * Every handler body goes through work, which queues it on the context and logs any throwable
 * instead of letting it escape. Large NBT messages travel through Chunked; once reassembled they
 * reach dispatch, which routes by kind to client handlers or to guarded server actions such as
 * handleSaveTree. Server-side edits usually persist ServerSettings or tree data and then resend
 * settings, trees or progress to the affected players, while queueProgress and flushProgress batch
 * repeated progress changes into one sync per player.
 */
package com.ixrorex.cyanotype.network;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.client.ClientHandlers;
import com.ixrorex.cyanotype.client.RecipeHider;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.DevMode;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.Profiler;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.data.RegistryLists;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchService;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.RewardTables;
import com.ixrorex.cyanotype.data.ScoreSync;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.SocketService;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.data.TeamService;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.data.TreeImages;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.data.TreePreset;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.platform.NetCtx;
import com.ixrorex.cyanotype.platform.NetRegistrar;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static state and methods, so the two maps below are shared by every handler and
 * caller in the process.
 */
public final class ModNetwork {

    private ModNetwork() {}

    /**
     * Maps a player's method_5667 id to the wall-clock millis of their last accepted full resync.
     * It is written only by the RequestSync handler, which uses it for its five-second limit.
     */
    private static final java.util.Map<java.util.UUID, Long> LAST_RESYNC = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Ids of players whose progress must be resent at the next flushProgress. It is a concurrent
     * key set, so queueProgress can add while a flush drains it, and queueing the same id twice
     * still gives one sync.
     */
    private static final java.util.Set<java.util.UUID> DIRTY =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Only marks the player. Nothing is sent until flushProgress runs, so many progress changes in
     * a row cost a single syncProgress.
     */
    public static void queueProgress(class_3222 sp) {
        DIRTY.add(sp.method_5667());
    }

    public static void flushProgress(MinecraftServer server) {
        // The early return skips building a snapshot when nothing is queued.
        if (DIRTY.isEmpty()) return;
        // Iterating over a copy lets ids be removed, and new ones be added, while the loop runs
        // without disturbing it.
        for (java.util.UUID id : new java.util.ArrayList<>(DIRTY)) {
            // The id is removed before syncing. A queueProgress for the same player that arrives
            // during syncProgress therefore stays marked for the next flush instead of being lost.
            DIRTY.remove(id);
            class_3222 sp = server.method_3760().method_14602(id);
            // Players no longer found are dropped; their id is already removed, so they are not
            // retried.
            if (sp == null) continue;
            // A failure for one player is logged, and the loop goes on with the rest.
            try {
                syncProgress(sp);
            } catch (Throwable t) {
                LOG.error("Cyanotype Research: progress sync failed for {}: {}",
                        sp.method_7334().getName(), t.toString());
            }
        }
    }

    /**
     * Sends the full state in a fixed order: settings, trees, progress, a forced recipe-lock
     * refresh, then team login handling. Each step has its own try, so one failure does not skip
     * the later steps, and passing t as the last log argument also records the stack trace.
     */
    public static void syncAll(class_3222 sp) {
        Runnable[] steps = {
                () -> syncSettings(sp), () -> syncTrees(sp), () -> syncProgress(sp),
                () -> RecipeLocks.markForce(sp.method_5667()), () -> TeamService.onLogin(sp)
        };
        for (Runnable s : steps) {
            try {
                s.run();
            } catch (Throwable t) {
                LOG.error("Cyanotype Research: a sync step failed for {} (the rest continues): {}",
                        sp.method_7334().getName(), t.toString(), t);
            }
        }
    }

    /**
     * Registers the dev payloads through registerDev first, then the rest. Server-bound handlers
     * act only when ctx.player() is a class_3222 and silently ignore anything else.
     */
    public static void register(NetRegistrar r) {
        registerDev(r);

        // Chunk payloads are registered for both directions with one receiver. When a message is
        // complete, its kind and tag go to dispatch, which decides per kind whether it is a
        // client-side or server-side action.
        r.both(Chunked.Chunk.TYPE, Chunked.Chunk.CODEC,
                (p, ctx) -> work(ctx, () -> Chunked.receive(p, ctx, (kind, tag) -> dispatch(ctx, kind, tag))));

        r.toServer(Payloads.RequestSync.TYPE, Payloads.RequestSync.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp) {
                // Worked example in wall-clock millis: an accepted request at 10,000 followed by
                // one at 13,000 gives 3,000 < 5,000, so the second is dropped without updating the
                // stored time, and the next request is accepted from 15,000 on.
                long now = System.currentTimeMillis();
                Long last = LAST_RESYNC.get(sp.method_5667());
                if (last != null && now - last < 5_000) return; // rate limit
                LAST_RESYNC.put(sp.method_5667(), now);
                LOG.info("Cyanotype Research: {} asked for a full resync", sp.method_7334().getName());
                ModNetwork.syncAll(sp);
            }
        }));

        r.toClient(Payloads.SyncTeam.TYPE, Payloads.SyncTeam.CODEC,
                (p, ctx) -> work(ctx, () -> ClientHandlers.onTeam(p.tag())));
        r.toServer(Payloads.TeamAction.TYPE, Payloads.TeamAction.CODEC, (p, ctx) -> work(ctx, () -> {
            // op, arg and arg2 are passed as received; TeamService.action decides what they mean.
            if (ctx.player() instanceof class_3222 sp) TeamService.action(sp, p.op(), p.arg(), p.arg2());
        }));

        r.toServer(Payloads.TogglePin.TYPE, Payloads.TogglePin.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp) {
                // A null key means the tree or node was rejected, so nothing is toggled or resent.
                String k = pinKey(p.tree(), p.node());
                if (k == null) return;
                ProgressData.get(sp.method_5682()).togglePin(sp.method_5667(), k);
                // Progress is resent directly rather than queued, so the client sees the new pin
                // state in this same task.
                syncProgress(sp);
            }
        }));
        r.toServer(Payloads.PinsImport.TYPE, Payloads.PinsImport.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp) {
                java.util.List<String> ok = new java.util.ArrayList<>();
                // Each key is split at its first slash and re-checked with pinKey. "a/b/c" passes
                // as tree "a" and node "b/c"; "/x", "a" and "a/" are skipped. The original string
                // is kept, not rebuilt.
                for (String k : p.keys()) {
                    int i = k.indexOf('/');
                    if (i > 0 && pinKey(k.substring(0, i), k.substring(i + 1)) != null) ok.add(k);
                }
                // The filtered list may be empty and is still passed to importPins, followed by a
                // sync.
                ProgressData.get(sp.method_5682()).importPins(sp.method_5667(), ok);
                syncProgress(sp);
            }
        }));
        r.toClient(Payloads.SyncSettings.TYPE, Payloads.SyncSettings.CODEC,
                (p, ctx) -> work(ctx, () -> ClientHandlers.onSettings(p.tag())));

        r.toServer(Payloads.SelectTree.TYPE, Payloads.SelectTree.CODEC, (p, ctx) -> work(ctx, () -> {
            // The request only acts when the player's field_7512 holds a ResearchMenu; otherwise
            // it is ignored.
            if (ctx.player() instanceof class_3222 sp
                    && sp.field_7512 instanceof ResearchMenu m) {
                m.selectBookTree(p.tree());
            }
        }));
        r.toServer(Payloads.CollectAll.TYPE, Payloads.CollectAll.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp) ResearchService.collectAll(sp, p.tree());
        }));
        r.toServer(Payloads.ForceComplete.TYPE, Payloads.ForceComplete.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp)
                ResearchService.forceCompleteDev(sp, p.tree(), p.node());
        }));

        r.toServer(Payloads.SetSettings.TYPE, Payloads.SetSettings.CODEC, (p, ctx) -> work(ctx, () -> {
            // Settings edits require both the method_5687(2) check and DevMode.isDev. SetMachine,
            // SetPortable, SetLab, SetDefs and SetFallbackLocale use the same guard.
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2) && DevMode.isDev(sp)) {
                // The comparison happens before the overwrite, so only a real change of bookMode
                // notifies open menus.
                boolean modeChanged = ServerSettings.bookMode != p.book();
                ServerSettings.bookMode = p.book();
                ServerSettings.questWording = p.quest();
                ServerSettings.rpgMode = p.rpg();
                ServerSettings.labLevel = p.lab();
                ServerSettings.itemHints = p.hints();
                // The old team flag is kept so that team state is resent to every online player
                // only when the flag actually flips.
                boolean teamsWere = ServerSettings.teamsEnabled;
                ServerSettings.teamsEnabled = p.teams();
                ServerSettings.teamRewardsAll = p.teamRewards();
                // Skin names longer than 32 characters fall back to "default": 33 characters
                // become "default", while 32 are kept.
                ServerSettings.skin = p.skin().length() > 32 ? "default" : p.skin();
                ServerSettings.save();
                if (modeChanged) {
                    // Every online player with a ResearchMenu open gets onModeChanged, not just
                    // the sender.
                    for (class_3222 o : sp.method_5682().method_3760().method_14571()) {
                        if (o.field_7512 instanceof ResearchMenu m) m.onModeChanged();
                    }
                }
                syncSettingsToAll();
                if (teamsWere != ServerSettings.teamsEnabled)
                    for (class_3222 o : sp.method_5682().method_3760().method_14571()) TeamService.sync(o);
            }
        }));

        r.toServer(Payloads.SetMachine.TYPE, Payloads.SetMachine.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2) && DevMode.isDev(sp)) {
                // Clamped to 0..10,000,000: -5 becomes 0, and 20,000,000 becomes 10,000,000.
                ServerSettings.runFe = Math.max(0, Math.min(10_000_000, p.fe()));
                // Fluid and source run lists arrive encoded and are decoded by Payloads.decodeRuns
                // before being handed to setRuns.
                ServerSettings.setRuns(Payloads.decodeRuns(p.fluids()), Payloads.decodeRuns(p.sources()));
                // The three buffer limits are clamped to 0..2,000,000,000, which stays below the
                // int maximum of 2,147,483,647.
                ServerSettings.bufferFe = Math.max(0, Math.min(2_000_000_000, p.bufFe()));
                ServerSettings.bufferMb = Math.max(0, Math.min(2_000_000_000, p.bufMb()));
                ServerSettings.bufferSrc = Math.max(0, Math.min(2_000_000_000, p.bufSrc()));
                // Stations that are open right now resend their state with the new limits.
                for (class_3222 o : sp.method_5682().method_3760().method_14571())
                    if (o.field_7512 instanceof ResearchMenu mm
                            && o.method_37908().method_8321(mm.getPos()) instanceof ResearchStationBE be)
                        be.markSync();
                // Settings are persisted after open stations have been marked, then every player
                // receives the new settings.
                ServerSettings.save();
                syncSettingsToAll();
            }
        }));
        // Opens the station menu without a block, at the portable position.
        r.toServer(Payloads.OpenPortable.TYPE, Payloads.OpenPortable.CODEC, (p, ctx) -> work(ctx, () -> {
            // Requires the portable option to be on and sp.method_5805() to be true; otherwise the
            // request is ignored.
            if (ctx.player() instanceof class_3222 sp && ServerSettings.portableMachine && sp.method_5805()) {
                // A repeat request while the menu is already open returns here, so no second menu
                // is opened over it.
                if (sp.field_7512 instanceof ResearchMenu) return; // already in it
                // ResearchMenu.PORTABLE_POS stands in for a block position in both the menu and
                // the openMenu call. The title uses the research station's translation key.
                Platform.openMenu(sp,
                        new class_747(
                                (id, inv, pl) -> new ResearchMenu(id, inv, ResearchMenu.PORTABLE_POS),
                                class_2561.method_43471("block.cyanotype.research_station")), ResearchMenu.PORTABLE_POS);
            }
        }));

        r.toServer(Payloads.SetPortable.TYPE, Payloads.SetPortable.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2) && DevMode.isDev(sp)) {
                ServerSettings.portableMachine = p.on();
                ServerSettings.save();
                syncSettingsToAll();
            }
        }));

        r.toServer(Payloads.Socket.TYPE, Payloads.Socket.CODEC, (p, ctx) -> work(ctx,
                () -> { if (ctx.player() instanceof class_3222 sp) SocketService.handle(sp, p.tree(), p.node(), p.index(), p.take()); }));

        r.toServer(Payloads.SetLab.TYPE, Payloads.SetLab.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2) && DevMode.isDev(sp)) {
                // XP per node is clamped to 0..100,000 and XP per tree to 0..1,000,000.
                ServerSettings.labXpNode = Math.max(0, Math.min(100_000, p.xpNode()));
                ServerSettings.labXpTree = Math.max(0, Math.min(1_000_000, p.xpTree()));
                ServerSettings.bucketFill = p.bucket();
                // The scan radius is clamped to 4..64, so 2 becomes 4 and 100 becomes 64.
                ServerSettings.scanRadius = Math.max(4, Math.min(64, p.scanRadius()));
                ServerSettings.save();
                syncSettingsToAll();
                // Every online player's progress is resent, not only the sender's.
                for (class_3222 o : sp.method_5682().method_3760().method_14571()) syncProgress(o);
            }
        }));

        r.toServer(Payloads.SetDefs.TYPE, Payloads.SetDefs.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2) && DevMode.isDev(sp)) {
                // Both definition lists are replaced from the tag before either is saved.
                CurrencyDefs.fromTag(p.tag().method_10554("currencies", 10));
                SourceDefs.fromTag(p.tag().method_10554("sources", 10));
                CurrencyDefs.save();
                SourceDefs.save();
                // Stations that are open right now are marked to resend, since their currency and
                // source definitions changed.
                for (class_3222 o : sp.method_5682().method_3760().method_14571()) {
                    if (o.field_7512 instanceof ResearchMenu mm
                            && o.method_37908().method_8321(mm.getPos()) instanceof ResearchStationBE be)
                        be.markSync();
                }
                syncSettingsToAll();
            }
        }));

        r.toServer(Payloads.SetFallbackLocale.TYPE, Payloads.SetFallbackLocale.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2) && DevMode.isDev(sp)) {
                // The code is passed through cleanLocale before it is stored and saved.
                ServerSettings.fallbackLocale = ServerSettings.cleanLocale(p.code());
                ServerSettings.save();
                syncSettingsToAll();
            }
        }));

        r.toServer(Payloads.Research.TYPE, Payloads.Research.CODEC, (p, ctx) -> work(ctx,
                () -> { if (ctx.player() instanceof class_3222 sp) ResearchService.tryResearch(sp, p.tree(), p.node()); }));

        r.toClient(Payloads.OpenChoices.TYPE, Payloads.OpenChoices.CODEC, (p, ctx) -> work(ctx,
                () -> ClientHandlers.onChoices(p.tree(), p.nodes())));
        r.toClient(Payloads.ShowToast.TYPE, Payloads.ShowToast.CODEC, (p, ctx) -> work(ctx,
                () -> ClientHandlers.onToast(p.title(), p.text(), p.icon())));
        r.toServer(Payloads.ChooseRewards.TYPE, Payloads.ChooseRewards.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp) {
                // The boxed list is copied into an int array, so [2, 0] becomes {2, 0}, and an
                // empty list gives an empty array.
                int[] picks = new int[p.picks().size()];
                for (int i = 0; i < picks.length; i++) picks[i] = p.picks().get(i);
                ResearchService.tryResearch(sp, p.tree(), p.node(), picks);
            }
        }));
        r.toServer(Payloads.ClickCheck.TYPE, Payloads.ClickCheck.CODEC, (p, ctx) -> work(ctx,
                () -> { if (ctx.player() instanceof class_3222 sp)
                    ResearchService.clickCheck(sp, p.tree(), p.node(), p.index()); }));
    }

    // Builds "tree/node", or null when a part is missing, too long, or the tree id holds a slash.
    private static String pinKey(String tree, String node) {
        if (tree == null || node == null || tree.length() > 64 || node.length() > 64
                || tree.isEmpty() || node.isEmpty()) return null;
        // Only the tree part may not hold a slash; the node part may. Splitting a key at its first
        // slash therefore recovers both parts, as the PinsImport handler relies on; for example,
        // pinKey("ores", "iron") gives "ores/iron".
        if (tree.indexOf('/') >= 0) return null;
        return tree + "/" + node;
    }

    /**
     * Static fields initialise in text order, but LOG is read only inside methods that run after
     * class initialisation, so it is already set when used.
     */
    private static final org.slf4j.Logger LOG = com.mojang.logging.LogUtils.getLogger();

    // Runs the handler on the main thread; a failing handler is logged, never rethrown.
    private static void work(NetCtx ctx, Runnable r) {
        // The whole handler, including its player and permission checks, runs inside the queued
        // task rather than in the receiving call.
        ctx.enqueue(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                LOG.error("Cyanotype Research: packet handler failed (ignored): {}", t.toString(), t);
            }
        });
    }

    private static void fail(class_3222 p, String key) {
        // Sends the translated key styled with class_124.field_1061. CreateTree uses it to report
        // each of its rejection reasons.
        p.method_7353(class_2561.method_43471(key).method_27692(class_124.field_1061), true);
    }

    /**
     * Registers tree creation, deletion, node and tree reset, and the dev toggle. CreateTree and
     * DevToggle check only method_5687(2); DeleteTree, ResetNode and ResetTree check only
     * DevMode.isDev.
     */
    private static void registerDev(NetRegistrar r) {
        r.toServer(Payloads.CreateTree.TYPE, Payloads.CreateTree.CODEC, (p, ctx) -> work(ctx, () -> {
            if (!(ctx.player() instanceof class_3222 sp) || !sp.method_5687(2)) return;
            // The open ResearchMenu's input must pass the method_7960 check, because that item
            // becomes the new tree's input.
            if (!(sp.field_7512 instanceof ResearchMenu m) || m.getInput().method_7960()) return;

            // The id comes from the trimmed name. Rejections happen in order: the id is invalid,
            // the id is already used, then the input item is already bound to another tree.
            String name = p.name().trim();
            String id = ResearchTree.idFromName(name);
            if (!TreeManager.validId(id)) { fail(sp, "message.cyanotype.invalid_name"); return; }
            if (TreeManager.get(id) != null) { fail(sp, "message.cyanotype.name_taken"); return; }
            if (TreeManager.findByInput(m.getInput()).isPresent()) {
                fail(sp, "message.cyanotype.already_tree");
                return;
            }

            ResearchTree t = new ResearchTree(id);
            t.title = name;
            // The input is stored as the item's id string from class_7923.field_41178.
            t.input = class_7923.field_41178
                    .method_10221(m.getInput().method_7909()).toString();
            // The preset is applied only when p.preset().method_33133() is false.
            if (!p.preset().method_33133()) TreePreset.fromTag(p.preset()).apply(t);
            // After storing, the creator gets the tree marked as discovered and dev mode switched
            // on. All players then receive the trees, the creator receives progress, and
            // ModRegistry.TREE_CREATE plays at the creator's position.
            TreeManager.put(t);
            ProgressData.get(sp.method_5682()).discover(sp.method_5667(), id);
            DevMode.set(sp, true);
            syncTreesToAll();
            syncProgress(sp);
            sp.method_37908().method_8396(null, sp.method_24515(),
                    ModRegistry.TREE_CREATE.get(), class_3419.field_15248,
                    0.6f, 1f);
        }));

        r.toServer(Payloads.DeleteTree.TYPE, Payloads.DeleteTree.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                // Pins are purged and players resynced only when remove reports that a tree was
                // removed.
                if (TreeManager.remove(p.id())) {
                    ProgressData.get(sp.method_5682()).purgePins(p.id(), null);
                    syncTreesToAll();
                    // Every online player's progress is resent, since any of them may have held
                    // pins in the deleted tree.
                    for (class_3222 o : sp.method_5682().method_3760().method_14571()) syncProgress(o);
                }
            }
        }));

        r.toServer(Payloads.ResetNode.TYPE, Payloads.ResetNode.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                // Items held in the node's sockets are returned to the player before the node's
                // progress is reset.
                for (class_1799 back : ProgressData.get(sp.method_5682())
                        .takeSockets(sp.method_5667(), p.tree(), p.node()))
                    com.ixrorex.cyanotype.util.ItemUtil.give(sp, back);
                ProgressData.get(sp.method_5682()).resetNode(sp.method_5667(), p.tree(), p.node());

                var rt = TreeManager.get(p.tree());
                var rn = rt == null ? null : rt.node(p.node());
                // Machine resources are cleared only when both the tree and the node still exist.
                if (rn != null) MachineRes.clearNode(sp,
                        MachineRes.be(sp), rn);
                syncProgress(sp);
                // Shared nodes are reset for every teammate sharing with this player too.
                if (rn != null && !rn.personal) {
                    for (var m : TeamService
                            .sharingWith(sp.method_5682(), sp.method_5667())) {
                        // An offline teammate gets no socket items back and no sync, but their
                        // node is still reset in the saved data.
                        class_3222 mp = sp.method_5682().method_3760().method_14602(m);
                        if (mp != null) for (var back : ProgressData.get(sp.method_5682())
                                .takeSockets(m, p.tree(), p.node()))
                            com.ixrorex.cyanotype.util.ItemUtil.give(mp, back);
                        ProgressData.get(sp.method_5682())
                                .resetNode(m, p.tree(), p.node());
                        if (mp != null) {
                            MachineRes.clearNode(mp,
                                    MachineRes.be(mp), rn);
                            syncProgress(mp);
                        }
                    }
                }
            }
        }));
        r.toServer(Payloads.ResetTree.TYPE, Payloads.ResetTree.CODEC, (p, ctx) -> work(ctx, () -> {
            if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                ResearchTree rtree = TreeManager.get(p.tree());
                // With an unknown tree, no socket items are returned, but the reset call still
                // runs.
                if (rtree != null) for (var rn : rtree.nodes)
                    for (var back : ProgressData.get(sp.method_5682())
                            .takeSockets(sp.method_5667(), p.tree(), rn.id))
                        com.ixrorex.cyanotype.util.ItemUtil.give(sp, back);
                // The whole tree is reset for this player; sharing teammates
                // lose only the nodes that are not personal.
                ProgressData.get(sp.method_5682()).reset(sp.method_5667(), p.tree());
                syncProgress(sp);

                // For each teammate, every non-personal node has its socket items returned (online
                // teammates only) and is reset; a teammate is synced once, after all nodes, if
                // online.
                if (rtree != null) for (var m : TeamService
                        .sharingWith(sp.method_5682(), sp.method_5667())) {
                    class_3222 mp = sp.method_5682().method_3760().method_14602(m);
                    for (var rn : rtree.nodes) {
                        if (rn.personal) continue;
                        if (mp != null) for (var back : ProgressData.get(sp.method_5682())
                                .takeSockets(m, p.tree(), rn.id))
                            com.ixrorex.cyanotype.util.ItemUtil.give(mp, back);
                        ProgressData.get(sp.method_5682())
                                .resetNode(m, p.tree(), rn.id);
                    }
                    if (mp != null) syncProgress(mp);
                }
            }
        }));

        r.toServer(Payloads.DevToggle.TYPE, Payloads.DevToggle.CODEC, (p, ctx) -> work(ctx, () -> {
            // Only the method_5687(2) check gates this toggle; the new dev flag reaches the client
            // through the progress tag.
            if (ctx.player() instanceof class_3222 sp && sp.method_5687(2)) {
                DevMode.set(sp, p.on());
                syncProgress(sp);
            }
        }));
    }

    public static void syncSettings(class_3222 p) {
        // Settings go as a single payload, while trees and progress are sent through Chunked.
        Platform.sendToPlayer(p, new Payloads.SyncSettings(ServerSettings.toTag()));
    }

    public static void syncSettingsToAll() {
        Platform.sendToAllPlayers(new Payloads.SyncSettings(ServerSettings.toTag()));
    }

    public static void syncTrees(class_3222 p) {
        // Trees go out chunked under K_TREES, to one player here and to everyone in
        // syncTreesToAll.
        Chunked.toPlayer(p, Chunked.K_TREES, TreeManager.toSyncTag());
    }

    public static void syncTreesToAll() {
        Chunked.toAll(Chunked.K_TREES, TreeManager.toSyncTag());
    }

    /**
     * Builds one compound containing the dev flags, progress, discovered trees, tasks, stages,
     * pins, barriers, claimed world-once nodes and recipe locks, sends it chunked under
     * K_PROGRESS, then updates the scoreboard.
     */
    public static void syncProgress(class_3222 p) {
        // Timing runs only when Profiler.on; otherwise t0 stays 0 and is never read.
        long t0 = Profiler.on ? System.nanoTime() : 0;
        class_2487 t = new class_2487();
        t.method_10556("dev", DevMode.isDev(p));
        // "can_dev" reports whether the method_5687(2) check passes, separately from whether dev
        // mode is on.
        t.method_10556("can_dev", p.method_5687(2));
        ProgressData pd = ProgressData.get(p.method_5682());
        t.method_10566("progress", pd.toSyncTag(p.method_5667()));
        class_2499 disc = new class_2499();
        for (String s : pd.discovered(p.method_5667())) disc.add(class_2519.method_23256(s));
        t.method_10566("discovered", disc);
        t.method_10566("tasks", pd.toTaskSyncTag(p.method_5667()));
        class_2499 stg = new class_2499();
        for (String s : pd.stages(p.method_5667())) stg.add(class_2519.method_23256(s));
        t.method_10566("stages", stg);
        class_2499 pn = new class_2499();
        for (String s : pd.pins(p.method_5667())) pn.add(class_2519.method_23256(s));
        t.method_10566("pins", pn);
        class_2499 bar = new class_2499();
        for (String s : pd.barriers(p.method_5667())) bar.add(class_2519.method_23256(s));
        t.method_10566("barriers", bar);
        // World-once nodes that someone has already completed.
        class_2499 claimed = new class_2499();
        // Scans every node of every tree on each sync. Entries use the same "tree/node" form as
        // pin keys.
        for (String tid : TreeManager.ids()) {
            var tr = TreeManager.get(tid);
            // An id whose tree is no longer found between ids() and get() is skipped.
            if (tr == null) continue;
            for (var nd : tr.nodes)
                if (nd.worldOnce && pd.nodeDoneByAnyone(tid, nd.id))
                    claimed.add(class_2519.method_23256(tid + "/" + nd.id));
        }
        t.method_10566("claimed", claimed);
        t.method_10566("locks", RecipeLocks.toTag(
                RecipeLocks.lockedFor(
                        p.method_5682(), p.method_5667())));
        if (Profiler.on) Profiler.sync(t.method_47988(),
                System.nanoTime() - t0);
        Chunked.toPlayer(p, Chunked.K_PROGRESS, t);
        // The packet is already sent when the scoreboard updates; a RuntimeException there is only
        // logged as a warning.
        try {
            ScoreSync.update(p);
        } catch (RuntimeException e) {
            LOG.warn("Scoreboard update failed: {}", e.toString());
        }
    }

    // Handles a fully reassembled chunked message of the given kind.
    private static void dispatch(NetCtx ctx, int kind, class_2487 tag) {
        // Serves both sides. Kinds meant for clients call client handlers directly, while kinds
        // from clients need ctx.player() to be a class_3222, and most also need DevMode.isDev.
        switch (kind) {
            case Chunked.K_TREES -> ClientHandlers.onTrees(tag);
            // Tree saving has no dev check here; handleSaveTree checks DevMode.isDev itself.
            case Chunked.K_SAVE_TREE -> { if (ctx.player() instanceof class_3222 sp) handleSaveTree(sp, tag); }
            case Chunked.K_SAVE_TABLES -> { if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                RewardTables.replaceAll(tag);
                syncTreesToAll();
            } }
            case Chunked.K_PROGRESS -> ClientHandlers.onProgress(tag);
            case Chunked.K_HIDDEN -> {
                java.util.List<class_2960> ids = new java.util.ArrayList<>();
                // Entries for which class_2960.method_12829 gives null are skipped rather than
                // failing the whole list.
                class_2499 l = tag.method_10554("ids", 8);
                for (int i = 0; i < l.size(); i++) {
                    class_2960 rl = class_2960.method_12829(l.method_10608(i));
                    if (rl != null) ids.add(rl);
                }
                RecipeHider.onHidden(ids);
            }
            case Chunked.K_REQ_REG -> { if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                String regKind = tag.method_10558("kind");
                // Only known registry kinds are answered, and the reply goes only to the
                // requester.
                if (RegistryLists.known(regKind))
                    Chunked.toPlayer(sp, Chunked.K_REG,
                            RegistryLists.build(sp.method_5682(), regKind));
            } }
            case Chunked.K_REG -> ClientHandlers.onRegistry(tag);
            case Chunked.K_IMG_UP -> { if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                String name = TreeImage.cleanName(tag.method_10558("name"));
                byte[] data = tag.method_10547("data");
                String bad = TreeImages.check(data);
                // Refused when the cleaned name is empty, check reports a reason, or save fails.
                // The player sees that reason, or "?" when check passed.
                if (name.isEmpty() || bad != null || !TreeImages.save(name, data)) {
                    sp.method_7353(class_2561
                            .method_43469("message.cyanotype.image_refused", bad == null ? "?" : bad)
                            .method_27692(class_124.field_1061), true);
                    return;
                }
                class_2487 out = new class_2487();
                out.method_10582("name", name);
                out.method_10570("data", data);
                // On success the image is broadcast to every player, and the uploader gets a
                // confirmation.
                Chunked.toAll(Chunked.K_IMG, out);
                sp.method_7353(class_2561
                        .method_43469("message.cyanotype.image_saved", name)
                        .method_27692(class_124.field_1060), true);
            } }
            case Chunked.K_IMG_REQ -> { if (ctx.player() instanceof class_3222 sp) {
                class_2499 l = tag.method_10554("names", 8);
                // At most 16 names are handled per request, so a list of 20 serves only the first
                // 16.
                for (int i = 0; i < Math.min(l.size(), 16); i++) {
                    String name = TreeImage.cleanName(l.method_10608(i));
                    if (name.isEmpty()) continue;
                    byte[] data = TreeImages.read(name);
                    class_2487 out = new class_2487();
                    out.method_10582("name", name);
                    // A missing image is answered with empty data, so the client still gets a
                    // reply for that name.
                    out.method_10570("data", data == null ? new byte[0] : data);
                    Chunked.toPlayer(sp, Chunked.K_IMG, out);
                }
            } }
            case Chunked.K_IMG -> com.ixrorex.cyanotype.client.TreeImg.onData(
                    tag.method_10558("name"), tag.method_10547("data"));
            // Only dev players may list the stored image names.
            case Chunked.K_IMG_LIST_REQ -> { if (ctx.player() instanceof class_3222 sp && DevMode.isDev(sp)) {
                class_2499 names = new class_2499();
                for (String n : TreeImages.names()) names.add(class_2519.method_23256(n));
                class_2487 out = new class_2487();
                out.method_10566("names", names);
                Chunked.toPlayer(sp, Chunked.K_IMG_LIST, out);
            } }
            case Chunked.K_IMG_LIST -> com.ixrorex.cyanotype.client.TreeImg.onList(
                    tag.method_10554("names", 8));
            default -> {}
        }
    }

    // Replaces an existing tree with the edited one; progress on removed nodes
    // and on nodes whose tasks changed is cleared.
    private static void handleSaveTree(class_3222 sp, class_2487 tag) {
        // Only an existing tree with at most 3000 nodes is replaced. The stored input is copied
        // over, so an edit cannot change which item the tree uses.
        if (!DevMode.isDev(sp)) return;
        ResearchTree incoming = ResearchTree.fromTag(tag);
        ResearchTree existing = TreeManager.get(incoming.id);
        if (existing == null || incoming.nodes.size() > 3000) return;
        incoming.input = existing.input;
        // Example: existing nodes {a, b, c} and incoming {a, c, d} give removed = [b]; d has no
        // old version, so nothing is cleared for it.
        java.util.Set<String> keep = new java.util.HashSet<>();
        for (ResearchNode n : incoming.nodes) keep.add(n.id);
        java.util.List<String> removed = new java.util.ArrayList<>();
        for (ResearchNode n : existing.nodes)
            if (!keep.contains(n.id)) removed.add(n.id);
        boolean tasksEdited = false;
        for (ResearchNode n : incoming.nodes) {
            ResearchNode old = existing.node(n.id);
            // When a kept node's task signature differs, that node's task progress is cleared for
            // all players.
            if (old != null && !sig(old).equals(sig(n))) {
                ProgressData.get(sp.method_5682())
                        .clearNodeTasksAll(incoming.id, n.id);
                tasksEdited = true;
            }
        }
        // The tree is stored before any sync, so the claimed-node scan in syncProgress already
        // reads the new tree.
        TreeManager.put(incoming);
        if (tasksEdited) for (class_3222 o : sp.method_5682().method_3760().method_14571()) syncProgress(o);
        if (!removed.isEmpty()) {
            ProgressData.get(sp.method_5682()).purgeNodes(incoming.id, removed);
            // If tasks were edited and nodes removed in the same save, every player's progress is
            // sent twice.
            for (class_3222 o : sp.method_5682().method_3760().method_14571()) syncProgress(o);
        }
        syncTreesToAll();
    }

    /**
     * Joins each task's tag text followed by ';'. Reordering the same tasks therefore changes the
     * signature and clears progress, and a node with no tasks gives "".
     */
    private static String sig(ResearchNode n) {
        StringBuilder b = new StringBuilder();
        for (com.ixrorex.cyanotype.data.NodeTask t : n.tasks)
            b.append(t.toTag()).append(';');
        return b.toString();
    }
}
