package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.api.ResearchAttemptEvent;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.event.ContainerScan;
import com.ixrorex.cyanotype.event.ResearchCompletedEvent;
import com.ixrorex.cyanotype.event.TreeCompletedEvent;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.ixrorex.cyanotype.util.ItemUtil;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Server-side research engine. {@link #tryResearch} completes {@code nodeId} for the player
 * (XP/items consumed, rewards given, stages granted); {@link #clickCheck} ticks one CHECK
 * task; {@link #forceComplete} completes a node without charging anything.
 *
 * <p>Completion is tracked per player.</p>
 */
public final class ResearchService {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ResearchService() {
    }

    /** Research attempt without reward picks. */
    public static void tryResearch(class_3222 player, String treeId, String nodeId) {
        tryResearch(player, treeId, nodeId, null);
    }

    /** As above, with the player's reward picks ({@code null} = none). */
    public static void tryResearch(class_3222 player, String treeId, String nodeId, int[] picks) {
        ResearchTree tree = TreeManager.get(treeId);
        // Every GUI action requires the player's open container to be a ResearchMenu whose input
        // matches the tree; otherwise the request is dropped with no message.
        if (tree == null || !(player.field_7512 instanceof ResearchMenu menu)
                || !tree.matches(menu.getInput())) {
            return;
        }
        ResearchNode node = tree.node(nodeId);
        if (node == null) {
            return;
        }

        ProgressData pd = ProgressData.get(player.method_5682());
        Set<String> doneByPlayer = pd.done(player.method_5667(), treeId);
        long now = player.method_5682().method_30002().method_8510();
        // Nodes that are not open are ignored without a message, unlike locked or unaffordable
        // ones.
        if (!pd.open(player.method_5667(), node, treeId, doneByPlayer, now)) {
            return; // not open — silently ignore
        }

        // Two failure keys: world_taken when another player's completion blocks it, locked
        // otherwise.
        if (!tree.isAvailable(node, doneByPlayer)) {
            fail(player, tree.takenByOther(node, doneByPlayer)
                    ? "message.cyanotype.world_taken" : "message.cyanotype.locked");
            return;
        }

        String missing = missingKey(player, tree, node, pd);
        if (missing != null) {
            fail(player, missing);
            return;
        }
        // A hook may veto the attempt (its reason becomes the message).
        String veto = vetoed(player, tree, node);
        if (veto != null) {
            fail(player, veto);
            return;
        }

        // A OneChoice node needs its reward picks. {@code picks} is the client's selection,
        // validated against the node. With no valid selection yet, send this node's options
        // to the GUI to choose.
        if (node.choiceCount() > 0 && !RewardService.validPicks(node, picks)) {
            Platform.sendToPlayer(player, new Payloads.OpenChoices(treeId, List.of(nodeId)));
            return;
        }

        // Costs are drawn before the node is recorded, so missingKey must have passed first or the
        // player could be charged for things they lack.
        complete(player, tree, node, pd, true, picks);
        ModNetwork.syncProgress(player);
        playDone(player, 1.2f);
        player.method_7353(class_2561.method_43469(wording("message.cyanotype.completed"),
                new Object[]{LangStore.nodeTitle(player, tree.id, node)}).method_27692(class_124.field_1075), true);
    }

    /** Completes a node if everything is in place, without failure messages or choice dialogs. */
    public static void trySilent(class_3222 player, ResearchTree tree, ResearchNode node) {
        ProgressData pd = ProgressData.get(player.method_5682());
        Set<String> doneByPlayer = pd.done(player.method_5667(), tree.id);
        if (!pd.open(player.method_5667(), node, tree.id, doneByPlayer,
                player.method_5682().method_30002().method_8510())
                || !tree.isAvailable(node, doneByPlayer)) {
            return;
        }
        // Same gating as tryResearch but with no failure messages; a veto here stops the
        // completion without telling the player.
        if (missingKey(player, tree, node, pd) != null || vetoed(player, tree, node) != null) {
            return;
        }
        // A OneChoice node has no single reward to hand out silently — leave it to a player click.
        if (node.choiceCount() > 0) {
            return;
        }
        complete(player, tree, node, pd, true, null);
        ModNetwork.syncProgress(player);
        playDone(player, 1.2f);
        player.method_7353(class_2561.method_43469(wording("message.cyanotype.completed"),
                new Object[]{LangStore.nodeTitle(player, tree.id, node)}).method_27692(class_124.field_1075), true);
    }

    /**
     * Force-completes a node (dev only); a no-op if already complete.
     */
    public static void forceCompleteDev(class_3222 player, String treeId, String nodeId) {
        // Only dev-mode players may force-complete; others are ignored silently.
        if (!DevMode.isDev(player)) {
            return;
        }
        ResearchTree tree = TreeManager.get(treeId);
        if (tree == null || !(player.field_7512 instanceof ResearchMenu menu)
                || !tree.matches(menu.getInput())) {
            return;
        }
        ResearchNode node = tree.node(nodeId);
        if (node == null) {
            return;
        }
        // forceComplete returns false for a node already done, so the sound plays only on a real
        // completion.
        if (forceComplete(player, tree, node)) {
            playDone(player, 1.2f);
        }
    }

    /**
     * Completes every node {@code player} can do <em>right now</em> in one click — a server-side
     * sweep that repeats until nothing more opens, so a whole chain lands at once. Each node is
     * feasibility-checked (open, available, items, XP, fulfilled tasks); exclusive nodes are never
     * auto-picked, and anything short is simply skipped, so nothing is deducted. Whatever OneChoice
     * nodes end up requiring a pick are bundled into a single {@link Payloads.OpenChoices} dialog.
     */
    public static void collectAll(class_3222 player, String treeId) {
        ResearchTree tree = TreeManager.get(treeId);
        if (tree == null || !(player.field_7512 instanceof ResearchMenu menu)
                || !tree.matches(menu.getInput())) {
            return;
        }

        ProgressData pd = ProgressData.get(player.method_5682());
        int completed = 0;
        List<String> needChoice = new ArrayList<>(); // OneChoice nodes left for the player to pick
        boolean progressed = true;
        // Nodes a hook vetoed stay skipped for the rest of this sweep (no re-asking each pass).
        Set<String> vetoedIds = new HashSet<>();
        String lastVeto = null; // why the last skipped node was blocked, for the empty-sweep message
        // Re-scan until no pass opens a new node, so unlocking A lets B/C follow in the same click.
        for (int pass = 0; progressed && pass <= tree.nodes.size(); pass++) {
            progressed = false;
            for (ResearchNode node : tree.nodes) {
                // Re-read each iteration because a completion earlier in the same pass changes
                // what is open and available.
                Set<String> doneByPlayer = pd.done(player.method_5667(), treeId);
                if (!pd.open(player.method_5667(), node, treeId, doneByPlayer,
                        player.method_5682().method_30002().method_8510())) {
                    continue;
                }
                // Skip unavailable, exclusive or unaffordable nodes and ones already vetoed or queued.
                if (!tree.isAvailable(node, doneByPlayer) || tree.isExclusive(node, doneByPlayer)
                        || missingKey(player, tree, node, pd) != null
                        || vetoedIds.contains(node.id) || needChoice.contains(node.id)) {
                    continue;
                }
                String veto = vetoed(player, tree, node);
                if (veto != null) {
                    vetoedIds.add(node.id);
                    lastVeto = veto;
                    continue;
                }
                // A OneChoice node can't be resolved silently, but it shouldn't stop the sweep — queue it
                // to be picked in one OpenChoices dialog below, then keep opening the rest.
                if (node.choiceCount() > 0) {
                    // The needChoice check above already skips queued nodes, so this guard is
                    // defensive against duplicates.
                    if (!needChoice.contains(node.id)) {
                        needChoice.add(node.id);
                    }
                    continue;
                }
                complete(player, tree, node, pd, true, null);
                completed++;
                progressed = true;
            }
        }

        // Hand the player every remaining choice node at once so they pick them all in one screen.
        if (!needChoice.isEmpty()) {
            Platform.sendToPlayer(player, new Payloads.OpenChoices(treeId, needChoice));
        }

        // An empty sweep reports the last veto reason if any node was vetoed, else the generic
        // collect_none message.
        if (completed == 0 && needChoice.isEmpty()) {
            fail(player, lastVeto != null ? lastVeto : "message.cyanotype.collect_none");
            return;
        }
        ModNetwork.syncProgress(player);
        playDone(player, 1.0f);
        player.method_7353(class_2561
                .method_43469(wording("message.cyanotype.collected"), new Object[]{completed})
                .method_27692(class_124.field_1075), true);
    }

    /** Ticks one CHECK task. */
    public static void clickCheck(class_3222 player, String treeId, String nodeId, int idx) {
        ResearchTree tree = TreeManager.get(treeId);
        if (tree == null || !(player.field_7512 instanceof ResearchMenu menu)
                || !tree.matches(menu.getInput())) {
            return;
        }
        ResearchNode node = tree.node(nodeId);
        // The index must address an existing task of kind CHECK; any other kind is not clickable.
        if (node == null || idx < 0 || idx >= node.tasks.size()
                || node.tasks.get(idx).kind() != NodeTask.Kind.CHECK) {
            return;
        }
        ProgressData pd = ProgressData.get(player.method_5682());
        Set<String> doneByPlayer = pd.done(player.method_5667(), treeId);
        if (!pd.open(player.method_5667(), node, treeId, doneByPlayer,
                player.method_5682().method_30002().method_8510())
                || !tree.isAvailable(node, doneByPlayer)) {
            return;
        }
        // A CHECK task is fulfilled by storing 1 under its tree/node/index key.
        pd.setTaskValue(player.method_5667(), NodeTask.key(treeId, nodeId, idx), 1L);
        ModNetwork.syncProgress(player);
    }

    /**
     * Fires {@link ResearchAttemptEvent} and returns the veto reason key if a hook canceled it,
     * or {@code null} to let it proceed.
     */
    private static String vetoed(class_3222 player, ResearchTree tree, ResearchNode node) {
        ResearchAttemptEvent e = new ResearchAttemptEvent(player, tree, node);
        Platform.postEvent(e);
        return e.isCanceled() ? e.getReason() : null;
    }

    /** First-unmet-requirement message key, or {@code null} if the node can be afforded right now. */
    private static String missingKey(
            class_3222 player, ResearchTree tree, ResearchNode node, ProgressData pd) {
        for (ItemCost cost : node.costs) {
            // Items are checked only for presence here; they are consumed later in complete.
            if (cost.countIn(player.method_31548()) < cost.count) {
                return "message.cyanotype.missing_items";
            }
        }
        // Creative players skip the XP requirement, matching complete, which never deducts XP from
        // them.
        if (node.xpLevels > 0 && player.field_7520 < node.xpLevels && !player.method_7337()) {
            return "message.cyanotype.missing_xp";
        }
        // The station's current run requirement, if any.
        String run = MachineRes.missingRun(MachineRes.be(player));
        if (run != null) {
            return run;
        }
        // The station must also hold the node's total resources.
        String tot = MachineRes.missingTotal(MachineRes.be(player), node);
        if (tot != null) {
            return tot;
        }
        long now = player.method_5682().method_30002().method_8510();
        for (int i = 0; i < node.tasks.size(); i++) {
            NodeTask task = node.tasks.get(i);
            if (!TaskEval.fulfilled(task, pd.taskValue(player.method_5667(),
                    NodeTask.key(tree.id, node.id, i)), player,
                    pd.stages(player.method_5667()), now)) {
                return "message.cyanotype.missing_tasks";
            }
            // A consuming CONTAINER task must find its full amount around the station now,
            // since it is drawn at completion.
            if (task.kind() == NodeTask.Kind.CONTAINER
                    && "consume".equalsIgnoreCase(task.arg(3).trim())) {
                ResearchStationBE be = MachineRes.be(player);
                if (be == null || !(player.method_37908() instanceof class_3218 level)
                        || ContainerScan.count(level, be.method_11016(), task.argInt(2, 6),
                        task.arg(0), false) < task.required()) {
                    return "message.cyanotype.missing_tasks";
                }
            }
        }
        return null;
    }

    /**
     * Completes a node for {@code player}: optionally consumes costs, records it, grants stages
     * and rewards, fires events and shares the completion with the team.
     */
    private static void complete(
            class_3222 player, ResearchTree tree, ResearchNode node, ProgressData pd,
            boolean pay, int[] picks) {
        // Whether nobody has completed this node yet.
        boolean firstClaim = !pd.nodeDoneByAnyone(tree.id, node.id);

        // Read before pd.add; the tree-completed event fires only when this call newly added the
        // node.
        boolean already = pd.done(player.method_5667(), tree.id).contains(node.id);
        if (pay) {
            // Tasks marked "keep" consume nothing.
            for (int i = 0; i < node.tasks.size(); i++) {
                NodeTask t = node.tasks.get(i);
                if (t.kind() == null) {
                    continue;
                }
                // Consumption modes: CURRENCY checks argument 2 and ADV_ITEM argument 3 for
                // "keep"; CONTAINER drains only when argument 3 is "consume".
                switch (t.kind()) {
                    case CURRENCY -> {
                        if (!"keep".equalsIgnoreCase(t.arg(2).trim())) {
                            Currencies.add(player, t.arg(0), -t.required());
                        }
                    }
                    case ADV_ITEM -> {
                        if (!"keep".equalsIgnoreCase(t.arg(3).trim())) {
                            AdvItem.consume(player, t, t.required());
                        }
                    }
                    case CONTAINER -> {
                        // Only {consume} drains anything, and only on the paid path.
                        ResearchStationBE cbe = MachineRes.be(player);
                        if ("consume".equalsIgnoreCase(t.arg(3).trim()) && cbe != null
                                && player.method_37908() instanceof class_3218 level) {
                            ContainerScan.consume(level, cbe.method_11016(), t.argInt(2, 6),
                                    t.arg(0), t.required());
                        }
                    }
                    default -> { }
                }
            }

            for (ItemCost cost : node.costs) {
                cost.consumeFrom(player.method_31548());
            }
            if (node.xpLevels > 0 && !player.method_7337()) {
                player.method_7316(-node.xpLevels);
            }
            // Each station resource task pays its cost here, then the run itself is consumed.
            ResearchStationBE be = MachineRes.be(player);
            if (be != null) {
                for (NodeTask t : node.tasks) {
                    // A null kind is mapped to STAGE so the switch falls through to the default
                    // with no charge.
                    switch (t.kind() == null ? NodeTask.Kind.STAGE : t.kind()) {
                        case FEED_ITEM -> MachineRes.takeItems(be, t.arg(0), t.required());
                        case FLUID -> be.fluids.drain(t.arg(0), t.required());
                        case SOURCE -> be.sources.take(t.arg(0), t.required());
                        case ENERGY -> be.energy.take(t.required());
                        default -> {
                        }
                    }
                }
                // The station's run is consumed once per completion, after all per-task resource
                // costs.
                MachineRes.consumeRun(be);
                be.markSync();
            }
        }
        pd.add(player.method_5667(), tree.id, node.id);
        pd.discover(player.method_5667(), tree.id);
        // First claim of a World Once node: queue a progress sync for every other online player.
        if (node.worldOnce && firstClaim) {
            for (class_3222 other : player.method_5682().method_3760().method_14571()) {
                if (other != player) {
                    ModNetwork.queueProgress(other);
                }
            }
        }
        // Clear socketed items; a free completion hands them back to the player.
        for (int i = 0; i < node.tasks.size(); i++) {
            if (node.tasks.get(i).kind() != NodeTask.Kind.SOCKET) {
                continue;
            }
            String k = NodeTask.key(tree.id, node.id, i);
            class_1799 socketed = pd.socketItem(player.method_5667(), k);
            // A paid completion discards socketed items as spent; a free one returns them, so
            // forced completions don't destroy items.
            if (!socketed.method_7960()) {
                pd.setSocket(player.method_5667(), k, class_1799.field_8037);
                if (!pay) {
                    ItemUtil.give(player, socketed);
                }
            }
        }
        // A repeatable node clears its tasks and records when it was completed.
        if (node.repeatable) {
            pd.clearNodeTasks(player.method_5667(), tree.id, node.id);
            pd.markRepeated(player.method_5667(), tree.id, node.id,
                    player.method_5682().method_30002().method_8510());
        }
        // Grant the node's automatic stage plus any listed stages.
        grantStage(player, pd, autoStage(tree.id, node.id));
        for (String s : node.grantStages) {
            if (!s.isBlank()) {
                grantStage(player, pd, s.trim());
            }
        }
        // Buffer mode sends the rewards to the station; reset right after.
        RewardService.sink = node.rewardToBuffer ? MachineRes.be(player) : null;
        try {
            RewardService.giveAll(player, tree, node, picks, firstClaim);
        } finally {
            RewardService.sink = null;
        }
        Platform.postEvent(new ResearchCompletedEvent(player, tree, node, firstClaim));
        // Tree completion fires when this completion finishes the tree and the node wasn't done before.
        Set<String> afterDone = pd.done(player.method_5667(), tree.id);
        boolean treeFinished = tree.isComplete(afterDone);
        if (treeFinished && !already) {
            Platform.postEvent(new TreeCompletedEvent(player, tree));
        }
        // Share the completion with the player's team.
        TeamService.shareCompletion(player, tree, node, pd, picks);
    }

    /**
     * Per-teammate completion (called by {@link TeamService}): no cost or task consumption.
     * Already-done, {@code personal}, blocked or inactive nodes are skipped. Returns whether it
     * actually granted.
     */
    static boolean completeShared(class_3222 member,
                                  ResearchTree tree, ResearchNode node, ProgressData pd,
                                  int[] picks, boolean peers) {
        // Personal nodes are never shared; already-done nodes return false so the caller can tell
        // nothing was granted.
        if (pd.done(member.method_5667(), tree.id).contains(node.id) || node.personal) {
            return false;
        }
        Set<String> mine = pd.done(member.method_5667(), tree.id);
        if (tree.isBlocked(node, mine) || tree.isInactive(node, mine)) {
            return false; // exclusion honored per player even in shared mode
        }
        pd.add(member.method_5667(), tree.id, node.id);
        pd.discover(member.method_5667(), tree.id);
        grantStage(member, pd, autoStage(tree.id, node.id));
        for (String s : node.grantStages) {
            if (!s.isBlank()) {
                grantStage(member, pd, s.trim());
            }
        }
        // Without peers the member gets progress and stages only, with no rewards or events.
        if (peers) {
            // Rewards and completion events for the member.
            afterShared(member, tree, node, pd, picks);
        }
        return true;
    }

    /**
     * Deferred delivery (called by {@link TeamService}): marks the node done for the member,
     * grants its stages and hands out the rewards for {@code picks}.
     */
    static void deliverShared(class_3222 member,
                              ResearchTree tree, ResearchNode node, ProgressData pd, int[] picks) {
        pd.add(member.method_5667(), tree.id, node.id);
        pd.discover(member.method_5667(), tree.id);
        grantStage(member, pd, autoStage(tree.id, node.id));
        for (String s : node.grantStages) {
            if (!s.isBlank()) {
                grantStage(member, pd, s.trim());
            }
        }
        afterShared(member, tree, node, pd, picks);
    }

    /** Shared-path reward + events + tree-finish. */
    private static void afterShared(class_3222 member,
                                    ResearchTree tree, ResearchNode node, ProgressData pd, int[] picks) {
        // Shared recipients never count as first claim, so first-claim-only rewards stay with the
        // completer.
        RewardService.giveAll(member, tree, node, picks, false);
        Platform.postEvent(new ResearchCompletedEvent(member, tree, node, false));
        Set<String> afterDone = pd.done(member.method_5667(), tree.id);
        boolean treeFinished = tree.isComplete(afterDone);
        // Unlike complete, this fires whenever the tree is complete afterwards; deliverShared does
        // not check whether the node was already done.
        if (treeFinished) {
            Platform.postEvent(new TreeCompletedEvent(member, tree));
        }
    }

    /** The completion sound, reused by {@link TeamService} for party members. */
    static void playSharedSound(class_3222 player) {
        playDone(player, 1.1f);
    }

    /** Themed wording variants — {@code .rpg} for RPG mode, {@code .quest} for quest wording. */
    private static String wording(String key) {
        if (ServerSettings.rpgMode) {
            return key + ".rpg";
        }
        return ServerSettings.questWording ? key + ".quest" : key;
    }

    private static void playDone(class_3222 player, float pitch) {
        player.method_37908().method_8396(null, player.method_24515(),
                ModRegistry.RESEARCH_DONE.get(), class_3419.field_15248, 0.6f, pitch);
    }

    /** The automatic stage name for a node. */
    public static String autoStage(String treeId, String nodeId) {
        // Lowercased, and every character outside a-z, 0-9 and underscore becomes '_'; e.g. tree
        // "Main", node "A-1" gives "cyanotype_main_a_1".
        return ("cyanotype_" + treeId + "_" + nodeId)
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * Grants a stage: recorded in the progress data and — when KubeJS is present — added via
     * its command, run with suppressed output.
     */
    private static void grantStage(class_3222 player, ProgressData pd, String name) {
        pd.addStage(player.method_5667(), name);
        if (!Platform.isModLoaded("kubejs")) {
            return;
        }
        try {
            // Permission level 4 with suppressed output, so the command runs regardless of the
            // player's own rights and prints nothing.
            class_2168 src = player.method_5671().method_9206(4).method_9217();
            player.method_5682().method_3734().method_44252(src,
                    "kubejs stages add " + player.method_7334().getName() + " " + name);
        } catch (Exception e) {
            LOGGER.warn("Could not add KubeJS stage '{}': {}", name, e.getMessage());
        }
    }

    /** Drops a stage via the KubeJS command when present; silent otherwise. */
    public static void dropKubeStage(class_3222 player, String name) {
        if (!Platform.isModLoaded("kubejs")) {
            return;
        }
        try {
            class_2168 src = player.method_5671().method_9206(4).method_9217();
            player.method_5682().method_3734().method_44252(src,
                    "kubejs stages remove " + player.method_7334().getName() + " " + name);
        } catch (Exception e) {
            LOGGER.warn("Could not remove KubeJS stage '{}': {}", name, e.getMessage());
        }
    }

    /** Public stage grant; blank names are ignored. */
    public static void grantStagePublic(class_3222 player, String name) {
        if (name != null && !name.isBlank()) {
            grantStage(player, ProgressData.get(player.method_5682()), name.trim());
        }
    }

    /**
     * Station auto-completion: completes up to 8 of the tree's {@code autoComplete} nodes for the
     * station's online owner, gated like a player click (open, available, items/XP, tasks, veto).
     * Choice and exclusive nodes are skipped.
     */
    public static void autoRun(MinecraftServer server, ResearchStationBE be) {
        // forced being non-null means another auto-run is in progress, so this call returns
        // instead of nesting.
        if (be.owner == null || MachineRes.forced != null) {
            return;
        }
        class_3222 player = server.method_3760().method_14602(be.owner);
        if (player == null) {
            return;
        }
        // Book mode uses the station's bound tree; otherwise the tree matching its input slot.
        ResearchTree tree = ServerSettings.bookMode
                ? TreeManager.get(be.treeId)
                : TreeManager.findByInput(be.getInventory().method_5438(0)).orElse(null);
        if (tree == null) {
            return;
        }
        boolean any = false;
        for (ResearchNode n : tree.nodes) {
            if (n.autoComplete) {
                any = true;
                break;
            }
        }
        if (!any) {
            return;
        }
        ProgressData pd = ProgressData.get(server);
        // forced is set before any checks, so MachineRes calls use this station, and it is cleared
        // in finally.
        MachineRes.forced = be;
        try {
            int done = 0;
            for (ResearchNode node : tree.nodes) {
                // After 8 completions the loop keeps going but skips every node; at most 8
                // complete per call.
                if (!node.autoComplete || done >= 8) {
                    continue;
                }
                Set<String> doneByPlayer = pd.done(player.method_5667(), tree.id);
                if (!pd.open(player.method_5667(), node, tree.id, doneByPlayer,
                        server.method_30002().method_8510())
                        || !tree.isAvailable(node, doneByPlayer)
                        || tree.isExclusive(node, doneByPlayer)
                        || node.choiceCount() > 0 // a choice node needs a pick — the GUI handles those
                        || missingKey(player, tree, node, pd) != null
                        || vetoed(player, tree, node) != null) {
                    continue;
                }
                complete(player, tree, node, pd, true, null);
                done++;
            }
            if (done > 0) {
                ModNetwork.syncProgress(player);
                playDone(player, 1.3f);
                player.method_7353(class_2561.method_43469(
                        "message.cyanotype.auto_completed", new Object[]{done}).method_27692(class_124.field_1075),
                        true);
            }
        } catch (RuntimeException ex) {
            // A throwing hook is logged instead of propagating to the caller.
            LOGGER.warn("Autocomplete failed in {}: {}", be.method_11016(), ex.toString());
        } finally {
            MachineRes.forced = null;
        }
    }

    /**
     * Completes a node for a player and syncs, but charges nothing and runs no feasibility
     * checks. Returns false if it was already done.
     */
    public static boolean forceComplete(class_3222 player, ResearchTree tree, ResearchNode node) {
        ProgressData pd = ProgressData.get(player.method_5682());
        // Unlike complete, this refuses nodes already done, so a repeatable node cannot be
        // force-completed again.
        if (pd.done(player.method_5667(), tree.id).contains(node.id)) {
            return false;
        }
        complete(player, tree, node, pd, false, null);
        ModNetwork.syncProgress(player);
        return true;
    }

    private static void fail(class_3222 player, String messageKey) {
        player.method_7353(class_2561.method_43471(messageKey).method_27692(class_124.field_1061), true);
    }
}
