/*
 * Describes a preset for generating research nodes: a node count, one of four layout codes and
 * default values copied onto each node. toTag and fromTag move the fields through NBT, with
 * fromTag clamping counts and the layout into range. apply creates nodes node_1 to node_n,
 * positions them on a 64-unit spacing and links parents according to the layout.
 */
package com.ixrorex.cyanotype.data;

import net.minecraft.class_2487;

/** A tree preset: graph shape and node defaults. */
public final class TreePreset {

    /**
     * Layout codes are stored as plain ints. fromTag clamps them to 0 to 3, and apply treats any
     * value other than LINE, RING or GRID as BRANCH.
     */
    public static final int LINE = 0;
    public static final int BRANCH = 1;
    public static final int RING = 2;
    public static final int GRID = 3;

    public String name = "Preset";
    public int nodes = 8;
    public int layout = BRANCH;

    // Defaults stamped onto every generated node.
    public String shape = "square";
    public String icon = "minecraft:stone";
    /**
     * "%n" in the title is replaced by the 1-based node number, so node 3 gets "Node 3".
     */
    public String title = "Node %n";
    public String costItem = "";
    public int costCount = 1;
    public int xpLevels = 0;
    public int rewardXp = 0;
    public boolean hidden = false;
    public boolean mystery = false;
    public boolean anyParent = false;

    public class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("name", name);
        t.method_10569("nodes", nodes);
        t.method_10569("layout", layout);
        t.method_10582("shape", shape);
        t.method_10582("icon", icon);
        t.method_10582("title", title);
        t.method_10582("cost_item", costItem);
        t.method_10569("cost_count", costCount);
        t.method_10569("xp", xpLevels);
        t.method_10569("reward_xp", rewardXp);
        t.method_10556("hidden", hidden);
        t.method_10556("mystery", mystery);
        t.method_10556("any_parent", anyParent);
        return t;
    }

    public static TreePreset fromTag(class_2487 t) {
        TreePreset p = new TreePreset();
        if (t.method_10545("name")) p.name = t.method_10558("name");
        // A missing count defaults to 8 and is clamped to 1 to 80, so 200 becomes 80 and 0 becomes
        // 1. A missing layout reads as 0 and gives LINE, not the BRANCH default of a new preset.
        p.nodes = Math.max(1, Math.min(80, t.method_10545("nodes") ? t.method_10550("nodes") : 8));
        p.layout = Math.max(0, Math.min(3, t.method_10550("layout")));
        if (t.method_10545("shape")) p.shape = t.method_10558("shape");
        if (t.method_10545("icon")) p.icon = t.method_10558("icon");
        if (t.method_10545("title")) p.title = t.method_10558("title");
        p.costItem = t.method_10558("cost_item");
        // The cost count is kept at least 1 and the XP values at least 0, matching the clamps
        // apply uses.
        p.costCount = Math.max(1, t.method_10545("cost_count") ? t.method_10550("cost_count") : 1);
        p.xpLevels = Math.max(0, t.method_10550("xp"));
        p.rewardXp = Math.max(0, t.method_10550("reward_xp"));
        p.hidden = t.method_10577("hidden");
        p.mystery = t.method_10577("mystery");
        p.anyParent = t.method_10577("any_parent");
        return p;
    }

    /**
     * Appends the preset's generated nodes to the tree, laid out on the
     * preset's graph shape.
     */
    public void apply(ResearchTree tree) {
        final int S = 64; // spacing between nodes
        // The count is clamped again because the field can be set directly without going through
        // fromTag.
        int n = Math.max(1, Math.min(80, nodes));
        // Columns for GRID: for example, n = 10 gives ceil(3.16) = 4 columns and three rows.
        int cols = (int) Math.ceil(Math.sqrt(n));
        for (int i = 0; i < n; i++) {
            ResearchNode nd = new ResearchNode("node_" + (i + 1));
            nd.title = (title == null || title.isEmpty() ? "Node %n" : title).replace("%n", String.valueOf(i + 1));
            nd.icon = icon == null || icon.isBlank() ? "minecraft:stone" : icon.trim();
            nd.shape = NodeShape.byId(shape);
            if (costItem != null && !costItem.isBlank()) {
                nd.costs.add(new ItemCost(costItem.trim(), Math.max(1, costCount)));
            }
            nd.xpLevels = Math.max(0, xpLevels);
            if (rewardXp > 0) {
                nd.rewards.add(new Reward(Reward.Kind.XP_LEVELS, String.valueOf(rewardXp)));
            }
            nd.hidden = hidden && i > 0; // keep the root visible
            nd.mystery = mystery && i > 0;
            nd.anyParent = anyParent;

            switch (layout) {
                case LINE -> {
                    nd.x = S * (i + 1);
                    nd.y = 0;
                    // Nodes sit at x = 64, 128, and so on. Index i's parent is node_i, which is
                    // the previous node because ids are 1-based.
                    if (i > 0) nd.parents.add("node_" + i);
                }
                case RING -> {
                    // The radius is at least 80 and grows 12 per node, so n = 10 gives 120. Ring
                    // nodes get no parents.
                    double r = Math.max(S * 1.25, n * 12.0);
                    double a = -Math.PI / 2 + i * 2 * Math.PI / n; // first node up top
                    nd.x = (int) Math.round(Math.cos(a) * r);
                    nd.y = (int) Math.round(Math.sin(a) * r);
                }
                case GRID -> {
                    int cx = i % cols, cy = i / cols;
                    nd.x = S * (cx + 1);
                    // Rows are centred on y = 0. With n = 10 and 4 columns there are 3 rows, so
                    // row 0 sits at y = -64 and row 2 at y = 64.
                    nd.y = (int) Math.round((cy - (Math.ceil((double) n / cols) - 1) / 2.0) * S);
                    // For i = 4 with 4 columns, i - cols + 1 = 1 links node_1, the start of the
                    // row above.
                    if (cx > 0) nd.parents.add("node_" + i); // previous in this row
                    else if (cy > 0) nd.parents.add("node_" + (i - cols + 1)); // first of the row above
                }
                default -> { // BRANCH: binary tree by index, feathering outward
                    // depth is floor(log2(i + 1)), first is the index of the first node at that
                    // depth, and count is how many nodes that possibly partial level actually
                    // holds. For n = 10 and i = 8: depth 3, first 7, count 3, idx 1, so x = 256
                    // and y = 0. The parent is node_4, the heap parent at index (i - 1) / 2 = 3.
                    int depth = 31 - Integer.numberOfLeadingZeros(i + 1);
                    int first = (1 << depth) - 1;
                    int count = Math.min(1 << depth, n - first);
                    int idx = i - first;
                    nd.x = S * (depth + 1);
                    nd.y = (int) Math.round((idx - (count - 1) / 2.0) * S * 0.9);
                    if (i > 0) nd.parents.add("node_" + ((i - 1) / 2 + 1));
                }
            }

            tree.nodes.add(nd);
        }
    }
}
