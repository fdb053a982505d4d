/*
 * Static entry points for other code to query and drive research. Each method resolves the tree
 * through TreeManager, reads a player's done set from ProgressData, and hands stage, lab level,
 * recipe lock and team questions to their own services. When a tree id is unknown, the queries
 * fall back to the raw recorded set or return false instead of throwing.
 */
package com.ixrorex.cyanotype.api;

import com.ixrorex.cyanotype.data.LabLevel;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchService;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TeamService;
import com.ixrorex.cyanotype.data.TreeManager;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

public final class CyanotypeApi {
	private CyanotypeApi() {
	}

	public static Collection<String> treeIds() {
		return TreeManager.ids();
	}

	public static Optional<class_2487> treeTag(String treeId) {
		ResearchTree t = TreeManager.get(treeId);
		return t == null ? Optional.empty() : Optional.of(t.toTag());
	}

	public static boolean isNodeDone(class_3222 p, String treeId, String nodeId) {
		ResearchTree t = TreeManager.get(treeId);
		Set<String> done = ProgressData.get(p.method_5682()).done(p.method_5667(), treeId);
		// An unknown tree has no activity rules, so the recorded id is checked directly; otherwise
		// the tree decides whether a done node still counts.
		return t == null ? done.contains(nodeId) : t.isDoneActive(nodeId, done);
	}

	public static Set<String> doneNodes(class_3222 p, String treeId) {
		ResearchTree t = TreeManager.get(treeId);
		Set<String> done = ProgressData.get(p.method_5682()).done(p.method_5667(), treeId);
		// Set.copyOf makes the result immutable and separate from the set it was built from.
		return Set.copyOf(t == null ? done : t.effective(done));
	}

	public static boolean isTreeComplete(class_3222 p, String treeId) {
		ResearchTree t = TreeManager.get(treeId);
		// An unknown or empty tree never counts as complete.
		if (t == null || t.nodes.isEmpty())
			return false;

		Set<String> done = ProgressData.get(p.method_5682()).done(p.method_5667(), treeId);

		// Inactive nodes are skipped: with nodes a and b, b inactive and done set {a}, the tree
		// counts as complete.
		for (ResearchNode n : t.nodes)
			if (!t.isInactive(n, done) && !done.contains(n.id))
				return false;

		return true;
	}

	public static boolean completeNode(class_3222 p, String treeId, String nodeId) {
		ResearchTree t = TreeManager.get(treeId);
		ResearchNode n = t == null ? null : t.node(nodeId);
		return n != null && ResearchService.forceComplete(p, t, n);
	}

	public static String stageOf(String treeId, String nodeId) {
		return ResearchService.autoStage(treeId, nodeId);
	}

	public static int labLevel(class_3222 p) {
		return LabLevel.enabled(p) ? LabLevel.levelOf(p) : 0;
	}

	public static String restrictedBy(class_3222 p, int tier, class_1799 item) {
		return RecipeLocks.restrictedItem(p, tier, item);
	}

	public static String restrictedBy(class_3222 p, int tier, class_2680 state) {
		return RecipeLocks.restrictedBlock(p, tier, state);
	}

	public static Set<UUID> teamMembers(class_3222 p) {
		return TeamService.membersOf(p.method_5682(), p.method_5667());
	}
}
