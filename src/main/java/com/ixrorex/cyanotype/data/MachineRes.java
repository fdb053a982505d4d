package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.util.ResFluid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * The one place for the research machine's resource use: checks what it holds,
 * consumes it, and sizes its shared buffers from what tasks and run settings need.
 * <p>
 * The inputs the machine keeps for research are the feed ({@code feed}), the
 * energy buffer ({@code energy}), the typed fluid buffer ({@code fluids}) and the
 * source reservoirs ({@code sources}). Everything here operates on those.
 */
public final class MachineRes {

    private MachineRes() {
    }

    /**
     * The machine a player is doing research at.
     */
    public static ResearchStationBE be(class_1657 player) {
        // A forced machine overrides every player, including a null player.
        if (forced != null)
            return forced;
        // The player's open menu must be a research menu whose position still holds a research
        // station; otherwise this returns null.
        if (player != null && player.field_7512 instanceof ResearchMenu m
                && player.method_37908().method_8321(m.getPos()) instanceof ResearchStationBE be)
            return be;
        return null;
    }

    /**
     * When set, {@link #be} returns this machine for any player.
     */
    public static ResearchStationBE forced;

    // Predicates

    /**
     * Whether a stack matches a task item pattern. A blank pattern is treated as air.
     */
    public static boolean itemMatches(String pattern, class_1799 s) {
        // pattern must not be null here; a blank one matches only air.
        return new ItemCost(pattern.isBlank() ? "minecraft:air" : pattern.trim(), 1).matches(s);
    }

    /**
     * Whether a fluid matches a task fluid pattern: a registry
     * {@code namespace:path} or a fluid {@code #tag}.
     */
    public static boolean fluidMatches(String pattern, ResFluid fs) {
        if (fs.isEmpty() || pattern == null)
            return false;
        String p = pattern.trim();
        if (p.isEmpty())
            return false;
        if (p.startsWith("#")) {
            var t = class_2960.method_12829(p.substring(1));
            // A tag id that fails to parse, or a plain id that fails to parse, matches no fluid.
            return t != null && fs.is(class_6862.method_40092(class_7924.field_41270, t));
        }
        var id = class_2960.method_12829(p);
        return id != null && id.equals(class_7923.field_41173.method_10221(fs.getFluid()));
    }

    // Availability, summed over the machine

    /**
     * Available count of items matching a task pattern across the feed.
     */
    public static int items(ResearchStationBE be, String pattern) {
        int n = 0;
        for (int i = 0; i < be.feed.getSlots(); i++) {
            class_1799 s = be.feed.getStackInSlot(i);
            if (itemMatches(pattern, s))
                n += s.method_7947();
        }
        return n;
    }

    /**
     * Available millibuckets of a fluid matching the pattern.
     */
    public static int fluid(ResearchStationBE be, String pattern) {
        return be.fluids.amountMatching(pattern);
    }

    /**
     * Consume up to {@code count} matching items from the feed.
     */
    public static void takeItems(ResearchStationBE be, String pattern, int count) {
        int left = count;
        // Stops as soon as the count is met. If the feed holds too little, it takes what there is
        // and leaves the rest unmet.
        for (int i = 0; i < be.feed.getSlots() && left > 0; i++) {
            class_1799 s = be.feed.getStackInSlot(i);
            if (itemMatches(pattern, s))
                left -= be.feed.extractItem(i, left, false).method_7947();
        }
    }

    /**
     * Clears a node's progress: returns its feed materials to the player
     * and spends its FE / fluid / source amounts.
     */
    public static void clearNode(class_3222 player, ResearchStationBE be, ResearchNode node) {
        // With no machine there is nothing to return or spend.
        if (be == null)
            return;
        for (NodeTask t : node.tasks) {
            NodeTask.Kind k = t.kind();
            if (k == null)
                continue;
            switch (k) {
            case FEED_ITEM -> {
                // Return held matching items to the player
                for (int i = 0; i < be.feed.getSlots(); i++) {
                    if (itemMatches(t.arg(0), be.feed.getStackInSlot(i))) {
                        // Extracts the whole slot. Items go to the player's inventory, and what
                        // happens to anything that does not fit is decided by that inventory call.
                        class_1799 out = be.feed.extractItem(i, be.feed.getStackInSlot(i).method_7947(), false);
                        if (!out.method_7960())
                            player.method_31548().method_7398(out);
                    }
                }
            }
            // Drains at least 1 mB even when the task requires 0.
            case FLUID -> be.fluids.drain(t.arg(0), Math.max(1, t.required()));
            case SOURCE -> be.sources.take(t.arg(0), t.required());
            // Energy is capped at what is stored, so the take never asks for more than the buffer
            // holds.
            case ENERGY -> be.energy.take(Math.min(be.energy.getEnergyStored(), t.required()));
            default -> {
            }
            }
        }
        be.markSync();
    }

    // What each resource is wanted for

    private static final Map<class_1792, Boolean> WANT_ITEM = new HashMap<>();
    private static int seenRevision = -1;

    /**
     * Whether any task wants this item. Cached per item until the trees change.
     */
    public static boolean wantsItem(class_1799 stack) {
        if (stack.method_7960())
            return false;
        // The cache is shared, so reads, clears and fills happen under one lock. A revision change
        // from TreeManager empties it before any lookup.
        synchronized (WANT_ITEM) {
            if (seenRevision != TreeManager.revision()) {
                WANT_ITEM.clear();
                seenRevision = TreeManager.revision();
            }
            Boolean b = WANT_ITEM.get(stack.method_7909());
            if (b == null) {
                b = Boolean.FALSE;
                // Scans every tree and stops at the first feed task whose pattern matches. The
                // answer is cached by item type, so stack data plays no part.
                scan: for (String id : TreeManager.ids()) {
                    ResearchTree t = TreeManager.get(id);
                    if (t == null)
                        continue;
                    for (ResearchNode n : t.nodes) {
                        for (NodeTask k : n.tasks) {
                            if (k.kind() != NodeTask.Kind.FEED_ITEM)
                                continue;
                            if (itemMatches(k.arg(0), stack)) {
                                b = Boolean.TRUE;
                                break scan;
                            }
                        }
                    }
                }
                WANT_ITEM.put(stack.method_7909(), b);
            }
            return b;
        }
    }

    /**
     * Whether any run setting or task wants this fluid.
     */
    public static boolean wantsFluid(ResFluid fs) {
        if (fs.isEmpty())
            return false;
        for (ServerSettings.Run r : ServerSettings.runFluids) {
            if (fluidMatches(r.id(), fs))
                return true;
        }
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null)
                continue;
            for (ResearchNode n : t.nodes)
                for (NodeTask k : n.tasks) {
                    if (k.kind() == NodeTask.Kind.FLUID && fluidMatches(k.arg(0), fs))
                        return true;
                }
        }
        return false;
    }

    // Machine running resources: consumed once per pass

    /**
     * First run resource short of what one pass needs, as a translation key for the
     * no-power / no-fluid / no-source hint ({@code message.cyanotype.machine_no_*}),
     * or null when a pass can run.
     */
    public static String missingRun(ResearchStationBE be) {
        // A null machine counts as short of every configured resource. Power is checked first,
        // then fluids, then sources, so only the first shortfall is reported.
        if (ServerSettings.runFe > 0 && (be == null || be.energy.getEnergyStored() < ServerSettings.runFe))
            return "message.cyanotype.machine_no_power";
        for (ServerSettings.Run r : ServerSettings.runFluids)
            if (be == null || fluid(be, r.id()) < r.amount())
                return "message.cyanotype.machine_no_fluid";
        for (ServerSettings.Run r : ServerSettings.runSources)
            if (be == null || be.sources.get(r.id()) < r.amount())
                return "message.cyanotype.machine_no_source";
        return null;
    }

    /**
     * Draw one pass of the machine running resources. Callers check
     * {@link #missingRun} first.
     */
    public static void consumeRun(ResearchStationBE be) {
        if (be == null)
            return;
        // Assumes missingRun has passed; nothing here checks that amounts are present before
        // taking them.
        if (ServerSettings.runFe > 0)
            be.energy.take(ServerSettings.runFe);
        for (ServerSettings.Run r : ServerSettings.runFluids)
            be.fluids.drain(r.id(), r.amount());
        for (ServerSettings.Run r : ServerSettings.runSources)
            be.sources.take(r.id(), r.amount());
        be.markSync();
    }

    // Buffer sizing: room the shared buffers may still fill

    /**
     * Whether a node is still pending for any player on the server.
     */
    private static boolean pending(MinecraftServer srv, ProgressData pd, ResearchTree t, ResearchNode n) {
        // Repeatable nodes are always pending.
        if (n.repeatable)
            return true;
        List<class_3222> players = srv.method_3760().method_14571();
        // With no one online, a node is pending only while no player has ever done it. With
        // players online, it is pending while any online player has not done it.
        if (players.isEmpty())
            return !pd.nodeDoneByAnyone(t.id, n.id);
        for (class_3222 sp : players) {
            if (!pd.done(sp.method_5667(), t.id).contains(n.id))
                return true;
        }
        return false;
    }

    private static MinecraftServer server(ResearchStationBE be) {
        return be.method_10997() == null ? null : be.method_10997().method_8503();
    }

    /**
     * The amount of an item the feed still wants: the largest gap any pending
     * task has on a pattern matching this item, less what the feed already holds.
     */
    public static int roomItem(ResearchStationBE be, class_1799 stack) {
        MinecraftServer srv = server(be);
        if (srv == null || stack.method_7960())
            return 0;
        ProgressData pd = ProgressData.get(srv);
        int room = 0;
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null)
                continue;
            for (ResearchNode n : t.nodes) {
                // pending is costly, so it is checked at most once per node, and only once a
                // matching feed task turns up.
                boolean pend = false, checked = false;
                for (NodeTask k : n.tasks) {
                    if (k.kind() != NodeTask.Kind.FEED_ITEM || !itemMatches(k.arg(0), stack))
                        continue;
                    if (!checked) {
                        pend = pending(srv, pd, t, n);
                        checked = true;
                    }
                    if (!pend)
                        break;
                    // Takes the largest gap among matching tasks rather than their sum. Example:
                    // tasks needing 64 and 16 with 10 held give room 54.
                    room = Math.max(room, k.required() - items(be, k.arg(0)));
                }
            }
        }
        // A negative gap, where the feed already holds more than needed, becomes 0.
        return Math.max(0, room);
    }

    // Fluid patterns and source ids in use: configured run resources plus
    // everything tasks name. Rebuilt when the trees or run settings change.
    private static List<String> fluidPatterns = List.of();
    private static List<String> sourceIds = List.of();
    private static int patternsRevision = -1, patternsRun = -1;

    private static synchronized void rebuildLists() {
        // Rebuilds only when the tree revision or the run-settings revision has changed since the
        // last build.
        if (patternsRevision == TreeManager.revision() && patternsRun == ServerSettings.runRevision)
            return;
        // Linked sets drop duplicates and keep first-seen order, run settings first. roomFluid
        // relies on that order when it picks the first matching pattern.
        LinkedHashSet<String> fl = new LinkedHashSet<>(), so = new LinkedHashSet<>();
        for (ServerSettings.Run r : ServerSettings.runFluids)
            fl.add(r.id().trim());
        for (ServerSettings.Run r : ServerSettings.runSources)
            so.add(r.id().trim());
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null)
                continue;
            for (ResearchNode n : t.nodes)
                for (NodeTask k : n.tasks)
                    if (k.kind() == NodeTask.Kind.FLUID && !k.arg(0).isBlank())
                        fl.add(k.arg(0).trim());
                    else if (k.kind() == NodeTask.Kind.SOURCE && !k.arg(0).isBlank())
                        so.add(k.arg(0).trim());
        }
        // Only known sources without an FE ratio keep a share of the source buffer.
        so.removeIf(i -> {
            var d = SourceDefs.get(i);
            return d == null || d.feRatio() > 0; // unknown or power-backed sources get no reservoir
        });
        // The lists are published as copies that cannot be changed, so callers never see a rebuild
        // in progress.
        fluidPatterns = List.copyOf(fl);
        sourceIds = List.copyOf(so);
        patternsRevision = TreeManager.revision();
        patternsRun = ServerSettings.runRevision;
    }

    public static List<String> fluidPatterns() {
        rebuildLists();
        return fluidPatterns;
    }

    public static List<String> sourceIds() {
        rebuildLists();
        return sourceIds;
    }

    /**
     * An equal share of the fluid buffer for each fluid pattern.
     */
    public static int fluidShare() {
        // Splits bufferMb evenly with integer division, never below 1. Example: 1000 mB over 3
        // patterns gives 333 each.
        return Math.max(1, ServerSettings.bufferMb / Math.max(1, fluidPatterns().size()));
    }

    public static int sourceCapacity(String id) {
        // Ids not in use get 0. The rest get an equal integer share of bufferSrc.
        return sourceIds().contains(id == null ? "" : id.trim())
                ? Math.max(0, ServerSettings.bufferSrc / Math.max(1, sourceIds().size()))
                : 0;
    }

    /**
     * Drop every fluid and source no longer in use.
     */
    public static void prune(ResearchStationBE be) {
        List<String> pats = fluidPatterns();
        List<String> ids = sourceIds();
        for (ResFluid f : be.fluids.list()) {
            boolean keep = false;
            for (String p : pats)
                if (fluidMatches(p, f)) {
                    keep = true;
                    break;
                }
            if (!keep)
                be.fluids.removeFluid(f);
        }
        // Iterates over a copy of the keys so that set() can change the map during the loop.
        for (String id : new ArrayList<>(be.sources.all().keySet()))
            if (!ids.contains(id))
                be.sources.set(id, 0);
        be.markSync();
    }

    /**
     * Room for a fluid within the share of the first pattern it matches, 0 unless
     * a run setting or some pending task needs it.
     */
    public static int roomFluid(ResearchStationBE be, ResFluid fs) {
        MinecraftServer srv = server(be);
        if (srv == null || fs.isEmpty() || ServerSettings.bufferMb <= 0)
            return 0;
        // The fluid is measured against the share of the first pattern it matches, even if later
        // patterns also match it.
        String mine = null;
        for (String p : fluidPatterns()) {
            if (fluidMatches(p, fs)) {
                mine = p;
                break;
            }
        }
        if (mine == null)
            return 0;
        boolean need = false;
        for (ServerSettings.Run r : ServerSettings.runFluids)
            if (fluidMatches(r.id(), fs)) {
                need = true;
                break;
            }
        if (!need) {
            ProgressData pd = ProgressData.get(srv);
            for (String id : TreeManager.ids()) {
                ResearchTree t = TreeManager.get(id);
                if (t == null)
                    continue;
                for (ResearchNode n : t.nodes) {
                    boolean has = false;
                    for (NodeTask k : n.tasks)
                        if (k.kind() == NodeTask.Kind.FLUID && fluidMatches(k.arg(0), fs)) {
                            has = true;
                            break;
                        }
                    if (!has)
                        continue;
                    if (pending(srv, pd, t, n)) {
                        need = true;
                        break;
                    }
                }
                if (need)
                    break;
            }
        }
        if (!need)
            return 0;
        int stored = be.fluids.amountMatching(mine);
        // Room is limited both by this pattern's share and by free space in the whole buffer.
        // Example: a 333 share with 300 stored, and a buffer of 1000 with 980 used, gives 20.
        return Math.max(0, Math.min(fluidShare() - stored, ServerSettings.bufferMb - be.fluids.total()));
    }

    /**
     * Units of a world-source id that still fit, 0 if nothing anywhere
     * takes it: the same demand logic, and the same group share, as fluids.
     */
    public static int roomSource(ResearchStationBE be, String sourceId) {
        MinecraftServer srv = server(be);
        var d = SourceDefs.get(sourceId);
        // Unknown sources and those with an FE ratio never get a reservoir.
        if (srv == null || d == null || d.feRatio() > 0)
            return 0;
        boolean need = false;
        for (ServerSettings.Run r : ServerSettings.runSources)
            if (r.id().trim().equals(d.id())) {
                need = true;
                break;
            }
        if (!need) {
            ProgressData pd = ProgressData.get(srv);
            for (String id : TreeManager.ids()) {
                ResearchTree t = TreeManager.get(id);
                if (t == null)
                    continue;
                for (ResearchNode n : t.nodes) {
                    boolean has = false;
                    for (NodeTask k : n.tasks)
                        if (k.kind() == NodeTask.Kind.SOURCE && k.arg(0).trim().equals(d.id())) {
                            has = true;
                            break;
                        }
                    if (has && pending(srv, pd, t, n)) {
                        need = true;
                        break;
                    }
                }
                if (need)
                    break;
            }
        }
        // The same two limits as fluids apply: the per-id share and the free space across all
        // sources.
        return need
                ? Math.max(0, Math.min(sourceCapacity(d.id()) - be.sources.get(d.id()),
                        ServerSettings.bufferSrc - be.sources.totalUnits()))
                : 0;
    }

    /**
     * Whether a world-source id is wanted by any run setting or task at all.
     */
    public static boolean wantsSource(String sourceId) {
        // Compares trimmed config ids against sourceId as given, so callers pass ids without
        // surrounding spaces.
        for (ServerSettings.Run r : ServerSettings.runSources)
            if (r.id().trim().equals(sourceId))
                return true;
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null)
                continue;
            for (ResearchNode n : t.nodes)
                for (NodeTask k : n.tasks)
                    if (k.kind() == NodeTask.Kind.SOURCE && k.arg(0).trim().equals(sourceId))
                        return true;
        }
        return false;
    }

    /**
     * Energy-side room: free space in the FE buffer, or 0 when neither the run
     * setting nor any pending node needs energy.
     */
    public static int roomEnergy(ResearchStationBE be) {
        MinecraftServer srv = server(be);
        if (srv == null)
            return 0;
        ProgressData pd = ProgressData.get(srv);
        int need = ServerSettings.runFe;
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null)
                continue;
            for (ResearchNode n : t.nodes) {
                boolean pend = false, checked = false;
                int sum = 0;
                for (NodeTask k : n.tasks) {
                    if (k.kind() != NodeTask.Kind.ENERGY)
                        continue;
                    if (!checked) {
                        pend = pending(srv, pd, t, n);
                        checked = true;
                    }
                    if (!pend)
                        break;
                    sum += k.required();
                }
                if (pend) {
                    // need only decides whether there is any room at all. The returned room is
                    // always the full free space in the buffer, whatever the size of need.
                    need = Math.max(need, sum + ServerSettings.runFe); // node budget + its pass
                }
            }
        }
        int stored = be.energy.getEnergyStored();
        return need > 0 ? Math.max(0, ServerSettings.bufferFe - stored) : 0;
    }

    /**
     * First shortfall of a node's task amounts plus one run pass, as a translation
     * key, or null.
     */
    public static String missingTotal(ResearchStationBE be, ResearchNode node) {
        if (be == null)
            return null;
        int fe = ServerSettings.runFe;
        for (NodeTask t : node.tasks)
            if (t.kind() == NodeTask.Kind.ENERGY)
                fe += t.required();
        // The energy check applies only when the node has energy tasks of its own; a pass with no
        // tasks is covered by missingRun.
        if (fe > ServerSettings.runFe && be.energy.getEnergyStored() < fe)
            return "message.cyanotype.machine_no_power";
        for (NodeTask t : node.tasks) {
            if (t.kind() == NodeTask.Kind.FLUID) {
                int run = 0;
                for (ServerSettings.Run r : ServerSettings.runFluids)
                    if (r.id().trim().equals(t.arg(0).trim()))
                        run += r.amount();
                // Checked only when a run setting names the same pattern string; otherwise task
                // fluids and sources are not checked here.
                if (run > 0 && fluid(be, t.arg(0)) < t.required() + run)
                    return "message.cyanotype.machine_no_fluid";
            } else if (t.kind() == NodeTask.Kind.SOURCE) {
                int run = 0;
                for (ServerSettings.Run r : ServerSettings.runSources)
                    if (r.id().trim().equals(t.arg(0).trim()))
                        run += r.amount();
                if (run > 0 && be.sources.get(t.arg(0)) < t.required() + run)
                    return "message.cyanotype.machine_no_source";
            }
        }
        return null;
    }
}
