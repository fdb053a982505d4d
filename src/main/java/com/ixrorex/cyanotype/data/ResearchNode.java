package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** One node in a research tree, with its NBT form. */
public class ResearchNode {
    public String id;
    public String title = "";
    public String description = "";
    /** The untranslated text as first displayed. Not saved with the node. */
    public transient String baseTitle;
    public transient String baseDesc;
    public String icon = "minecraft:stone"; // Item id
    public int x;
    public int y;
    public List<String> parents = new ArrayList<>();
    public List<ItemCost> costs = new ArrayList<>();
    public int xpLevels = 0;                // Experience levels required to research
    public boolean hidden = false;
    public boolean anyParent = false;       // OR-logic: any single parent unlocks this node (default AND)
    public int parentsNeeded = 0;           // 0 = every parent; >0 = this many parents must be complete
    public boolean excludeRest = false;
    public boolean optional = false;
    public int maxChildren = 0;             // 0 = unlimited
    public boolean hideInLines = false;     // Do not draw lines into this node
    public boolean hideOutLines = false;    // Do not draw lines out of this node to its children
    public int revealTasks = 0;
    public boolean hideText = false;        // Don't render the title/description label
    public boolean hideLock = false;        // Don't render the padlock
    public float scale = 0f;                // 0 = default size (1.0); else node-size multiplier
    public String lockMessage = "";         // Custom line shown on locked click; "" = none
    /** The untranslated lock message as first displayed. Not saved with the node. */
    public transient String baseLock;
    public NodeShape shape = NodeShape.SQUARE; // Flowchart node shape
    public List<Reward> rewards = new ArrayList<>();
    public boolean mystery = false;
    public List<NodeTask> tasks = new ArrayList<>();
    public List<String> grantStages = new ArrayList<>();
    public List<String> locks = new ArrayList<>();       // checkpoint conditions; see lockMasks
    public List<Integer> lockMasks = new ArrayList<>();  // axis mask per lock, index = locks index; 0 = treated as 1
    public List<String> excludes = new ArrayList<>();    // mutually exclusive nodes
    public boolean personal = false;        // Progress tracked per player, not team-shared
    public int revealMode = 0;              // 0 always 1 time 2 day 3 death 4 stage
    public List<String> revealNodes = new ArrayList<>();
    public boolean repeatable = false;
    public int repeatSeconds = 60;          // Cooldown before the node can be completed again
    public boolean autoComplete = false;
    public boolean rewardToBuffer = false;
    public int labXp = -1;                 // -1 = default, 0 = none
    public int difficulties = DifficultyState.ALL;          // Bitmask of difficulties this node is offered at (low 4 bits); 15 = no gate
    public boolean worldOnce = false;

    /** True when the difficulty gate is in effect. */
    public boolean gated() {
        // The gate only counts when at least one of the low four bits is clear; 15, or any value
        // whose low nibble is 15, means offered at every difficulty.
        return (difficulties & DifficultyState.ALL) != DifficultyState.ALL;
    }

    /** Effective scale: unset (0 or less) counts as 1. */
    public float scaleOrOne() {
        return scale <= 0f ? 1f : scale;
    }

    /** On-screen node edge length in px, at least 8. */
    public int size() {
        // A square-size shape at scale 0.5 might round below 8, so the floor keeps every node
        // clickable.
        return Math.max(8, Math.round(shape.size * scaleOrOne()));
    }

    /** Axis mask of lock i; a missing or zero entry counts as 1. */
    public int lockMask(int i) {
        // Indexes outside lockMasks act as a mask of 1, so locks and lockMasks may differ in
        // length without failing.
        int m = i >= 0 && i < lockMasks.size() ? lockMasks.get(i) : 1;
        return m == 0 ? 1 : m;
    }

    /** Union of axes this node holds across all of its checkpoint conditions. */
    public int allLockFlags() {
        int m = 0;
        // Example: masks 1, 0 and 4 give 1 | 1 | 4 = 5, since the zero entry counts as 1.
        for (int i = 0; i < locks.size(); i++) m |= lockMask(i);
        return m;
    }

    public ResearchNode(String id) { this.id = id; }

    /** Number of CHOICE rewards that have children. */
    public int choiceCount() {
        int c = 0;
        for (Reward r : rewards)
            if (r.kind == Reward.Kind.CHOICE && !r.children.isEmpty()) c++;
        return c;
    }

    /** Cached icon stack; rebuilt whenever the icon id changes. */
    private transient class_1799 iconCache = class_1799.field_8037;
    private transient String iconCacheKey = null;
    public class_1799 iconStack() {
        String key = icon;
        // The cache key is compared with the current id, so assigning icon directly is enough to
        // refresh the stack on the next call.
        if (iconCacheKey == null || !iconCacheKey.equals(key)) {
            class_2960 rl = class_2960.method_12829(icon);
            // An unparsable id and an id that resolves to air both yield the fallback item, so the
            // icon is never an empty stack.
            class_1792 it = rl == null ? class_1802.field_8077
                    : class_7923.field_41178.method_10223(rl);
            iconCache = new class_1799(it == class_1802.field_8162 ? class_1802.field_8077 : it);
            iconCacheKey = key;
        }
        return iconCache;
    }

    public class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("id", id);
        t.method_10582("title", title);
        // Description is written only when non-empty; fromTag reads a missing key back as an empty
        // string, so the round trip holds.
        if (!description.isEmpty()) t.method_10582("description", description);
        t.method_10582("icon", icon);
        t.method_10569("x", x);
        t.method_10569("y", y);
        class_2499 p = new class_2499();
        for (String s : parents) p.add(class_2519.method_23256(s));
        t.method_10566("parents", p);
        class_2499 c = new class_2499();
        for (ItemCost ic : costs) c.add(ic.toTag());
        t.method_10566("cost", c);
        if (xpLevels > 0) t.method_10569("xp_levels", xpLevels);
        if (hidden) t.method_10556("hidden", true);
        if (anyParent) t.method_10556("any_parent", true);
        if (parentsNeeded > 0) t.method_10569("parents_needed", parentsNeeded);
        if (excludeRest) t.method_10556("exclude_rest", true);
        if (optional) t.method_10556("optional", true);
        if (maxChildren > 0) t.method_10569("max_children", maxChildren);
        if (hideInLines) t.method_10556("hide_in_lines", true);
        if (hideOutLines) t.method_10556("hide_out_lines", true);
        if (revealTasks > 0) t.method_10569("reveal_tasks", revealTasks);
        if (hideText) t.method_10556("hide_text", true);
        if (hideLock) t.method_10556("hide_lock", true);
        // A scale of 1 is left out like 0 because both draw at default size; fromTag then restores
        // 0.
        if (scale > 0f && scale != 1f) t.method_10548("scale", scale);
        if (!lockMessage.isEmpty()) t.method_10582("lock_message", lockMessage);
        if (shape != NodeShape.SQUARE) t.method_10582("shape", shape.id);
        if (!rewards.isEmpty()) t.method_10566("rewards", Reward.listToTag(rewards));
        if (repeatable) {
            t.method_10556("repeatable", true);
            // The cooldown is stored only with the flag; fromTag falls back to 60 when it is
            // absent.
            t.method_10569("repeat_seconds", repeatSeconds);
        }
        if (autoComplete) t.method_10556("auto_complete", true);
        if (rewardToBuffer) t.method_10556("reward_to_buffer", true);
        // Only labXp of -1 is omitted, so an explicit 0 survives the round trip as "none".
        if (labXp >= 0) t.method_10569("lab_xp", labXp);
        if (mystery) t.method_10556("mystery", true);
        // Only the low four bits are stored, and only when the gate is in effect, so an ungated
        // node carries no key.
        if (gated()) t.method_10569("difficulties", difficulties & DifficultyState.ALL);
        if (worldOnce) t.method_10556("world_once", true);
        if (personal) t.method_10556("personal", true);
        if (!excludes.isEmpty()) {
            class_2499 l = new class_2499();
            for (String s : excludes) l.add(class_2519.method_23256(s));
            t.method_10566("excludes", l);
        }
        if (revealMode != 0) {
            // revealNodes is written only alongside a nonzero mode and is dropped from the tag
            // when the mode is 0.
            t.method_10569("reveal_mode", revealMode);
            class_2499 l = new class_2499();
            for (String s : revealNodes) l.add(class_2519.method_23256(s));
            t.method_10566("reveal_nodes", l);
        }
        if (!tasks.isEmpty()) {
            class_2499 l = new class_2499();
            for (NodeTask k : tasks) l.add(k.toTag());
            t.method_10566("tasks", l);
        }
        if (!grantStages.isEmpty()) {
            class_2499 l = new class_2499();
            for (String s : grantStages) l.add(class_2519.method_23256(s));
            t.method_10566("grant_stages", l);
        }
        if (!locks.isEmpty()) {
            class_2499 l = new class_2499();
            for (String s : locks) l.add(class_2519.method_23256(s));
            t.method_10566("locks", l);
            // Axis masks parallel the locks list.
            int[] ms = new int[locks.size()];
            // Masks go through lockMask so zero or missing entries are stored as 1 and the array
            // always matches locks in length.
            for (int i = 0; i < ms.length; i++) ms[i] = lockMask(i);
            t.method_10539("lock_masks", ms);
        }
        return t;
    }

    public static ResearchNode fromTag(class_2487 t) {
        ResearchNode n = new ResearchNode(t.method_10558("id"));
        n.title = t.method_10558("title");
        n.description = t.method_10558("description");
        if (t.method_10545("icon")) n.icon = t.method_10558("icon");
        n.x = t.method_10550("x");
        n.y = t.method_10550("y");
        // The numbers are NBT element type ids: 8 reads a list of strings, 10 a list of compounds;
        // a wrong type yields an empty list.
        class_2499 p = t.method_10554("parents", 8);
        for (int i = 0; i < p.size(); i++) n.parents.add(p.method_10608(i));
        class_2499 c = t.method_10554("cost", 10);
        for (int i = 0; i < c.size(); i++) n.costs.add(ItemCost.fromTag(c.method_10602(i)));
        n.xpLevels = t.method_10550("xp_levels");
        n.hidden = t.method_10577("hidden");
        n.anyParent = t.method_10577("any_parent");
        // Negative counts from a hand-edited tag are raised to 0, which means every parent.
        n.parentsNeeded = Math.max(0, t.method_10550("parents_needed"));
        n.excludeRest = t.method_10577("exclude_rest");
        n.optional = t.method_10577("optional");
        n.maxChildren = Math.max(0, t.method_10550("max_children"));
        n.hideInLines = t.method_10577("hide_in_lines");
        n.hideOutLines = t.method_10577("hide_out_lines");
        n.revealTasks = Math.max(0, t.method_10550("reveal_tasks"));
        n.hideText = t.method_10577("hide_text");
        n.hideLock = t.method_10577("hide_lock");
        // A stored scale is clamped to 0.5 through 3; without the key the node keeps 0, meaning
        // default size.
        n.scale = t.method_10545("scale") ? Math.max(0.5f, Math.min(3f, t.method_10583("scale"))) : 0f;
        n.lockMessage = t.method_10558("lock_message");
        n.shape = NodeShape.byId(t.method_10558("shape"));
        n.rewards = Reward.listFromTag(t.method_10554("rewards", 10));
        n.repeatable = t.method_10577("repeatable");
        // The cooldown is kept between 1 second and 31536000 seconds, which is 365 days.
        n.repeatSeconds = t.method_10545("repeat_seconds") ? Math.max(1, Math.min(31536000, t.method_10550("repeat_seconds"))) : 60;
        n.autoComplete = t.method_10577("auto_complete");
        n.rewardToBuffer = t.method_10577("reward_to_buffer");
        // labXp stays within -1 through 100000, so anything below -1 reads as default.
        n.labXp = t.method_10545("lab_xp") ? Math.max(-1, Math.min(100_000, t.method_10550("lab_xp"))) : -1;
        n.mystery = t.method_10577("mystery");
        n.difficulties = t.method_10545("difficulties") ? DifficultyState.clean(t.method_10550("difficulties")) : DifficultyState.ALL;
        n.worldOnce = t.method_10577("world_once");
        n.personal = t.method_10577("personal");
        class_2499 ex = t.method_10554("excludes", 8);
        for (int i = 0; i < ex.size(); i++)
            if (!ex.method_10608(i).isEmpty() && !ex.method_10608(i).equals(n.id)) n.excludes.add(ex.method_10608(i));
        // Modes outside 0 to 4 are pulled to the nearest end of that range.
        n.revealMode = Math.max(0, Math.min(4, t.method_10550("reveal_mode")));
        class_2499 rv = t.method_10554("reveal_nodes", 8);
        for (int i = 0; i < rv.size(); i++) n.revealNodes.add(rv.method_10608(i));
        // Legacy reward fields folded into rewards: items, xp levels, xp points, message, then commands.
        class_2499 r = t.method_10554("reward_items", 10);
        for (int i = 0; i < r.size(); i++) {
            ItemCost ic = ItemCost.fromTag(r.method_10602(i));
            n.rewards.add(new Reward(Reward.Kind.ITEM, ic.item, String.valueOf(ic.count)));
        }
        // Zero or negative legacy amounts add no reward.
        if (t.method_10550("reward_xp_levels") > 0)
            n.rewards.add(new Reward(Reward.Kind.XP_LEVELS, String.valueOf(t.method_10550("reward_xp_levels"))));
        if (t.method_10550("reward_xp_points") > 0)
            n.rewards.add(new Reward(Reward.Kind.XP_POINTS, String.valueOf(t.method_10550("reward_xp_points"))));
        if (!t.method_10558("reward_message").isEmpty())
            n.rewards.add(new Reward(Reward.Kind.MESSAGE, t.method_10558("reward_message")));
        class_2499 cm = t.method_10554("commands", 8);
        for (int i = 0; i < cm.size(); i++) n.rewards.add(new Reward(Reward.Kind.COMMAND, cm.method_10608(i)));
        class_2499 tk = t.method_10554("tasks", 10);
        for (int i = 0; i < tk.size(); i++) n.tasks.add(NodeTask.fromTag(tk.method_10602(i)));
        class_2499 gs = t.method_10554("grant_stages", 8);
        for (int i = 0; i < gs.size(); i++) n.grantStages.add(gs.method_10608(i));
        class_2499 lk = t.method_10554("locks", 8);
        for (int i = 0; i < lk.size(); i++) {
            n.locks.add(lk.method_10608(i));
        }
        // Locks without a stored mask fall back to the legacy lock_flags value (absent = 1, 0 counts as 1).
        int legacy = t.method_10545("lock_flags") ? t.method_10550("lock_flags") : 1;
        int[] ms = t.method_10561("lock_masks");
        for (int i = 0; i < n.locks.size(); i++)
            n.lockMasks.add(i < ms.length && ms[i] != 0 ? ms[i] : (legacy == 0 ? 1 : legacy));
        return n;
    }
}
