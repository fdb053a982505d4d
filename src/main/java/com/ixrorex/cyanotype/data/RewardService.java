/*
 * Rewards for a completed node are granted here. giveAll makes one Ctx and passes each of the
 * node's rewards to give. give switches on the reward kind and calls itself for TABLE, WHEEL and
 * CHOICE, with a depth counter that limits how far these can nest. ITEM and LOOT_TABLE stacks go
 * through giveStack, which offers each stack-sized part to the static sink before handing the rest
 * to ItemUtil.give. CHOICE rewards use up picks in the order they are reached, and validPicks
 * walks the node's non-empty top-level CHOICE rewards in that same order.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.block.BarrierGateBE;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.util.ItemUtil;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_167;
import net.minecraft.class_173;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_181;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8567;
import net.minecraft.class_8779;

import org.slf4j.Logger;

/**
 * Grants the rewards of a node upon completion.
 *
 * Each reward is applied in list order; a failing reward is logged and does not
 * stop the others. CHOICE grants the option preset by the player's picks. TABLE
 * and WHEEL expand into further rewards, with a depth limit.
 */
public final class RewardService {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random RND = new Random();

    /** Research station that absorbs item rewards first; null when none is set. */
    public static ResearchStationBE sink = null;

    private RewardService() {}

    /** Per-node state for one reward execution; the cursor walks the CHOICE picks. */
    private static final class Ctx {
        final ResearchTree tree;
        final ResearchNode node;
        /**
         * Only passed on to FunctionRunner, so a FUNCTION reward can tell a first completion from
         * a later one.
         */
        final boolean first;
        final int[] picks;
        /**
         * This is shared by every give call in one run, nested calls included, so the picks are
         * used up in the order CHOICE rewards are reached.
         */
        int cursor = 0;
        Ctx(ResearchTree tree, ResearchNode node, boolean first, int[] picks) {
            this.tree = tree; this.node = node; this.first = first; this.picks = picks;
        }
    }

    public static void giveAll(class_3222 p, ResearchTree tree, ResearchNode node,
                               int[] picks, boolean first) {
        // One Ctx serves every reward of the node, so the second top-level CHOICE reads picks[1]
        // and not picks[0] again.
        Ctx ctx = new Ctx(tree, node, first, picks);
        for (Reward r : node.rewards) {
            try {
                give(p, ctx, r, 0);
            } catch (RuntimeException e) {
                LOGGER.error("Reward {} of node {} failed: {}", r.kind.id, node.id, e.getMessage());
            }
        }
    }

    /** Text of the resolved message including %player%. */
    private static class_2561 text(String raw, class_3222 p) {
        // Each '&' becomes the section sign used for legacy formatting codes, so "&aHi %player%"
        // becomes green text with the recipient's profile name.
        String s = raw.replace('&', '\u00A7').replace("%player%", p.method_7334().getName());
        return class_2561.method_43470(s);
    }

    /**
     * depth is 0 for a node's own rewards and goes up by one each time TABLE, WHEEL or CHOICE
     * expands into a child. TABLE is skipped above depth 1 and WHEEL above depth 0.
     */
    private static void give(class_3222 p, Ctx ctx, Reward r, int depth) {
        switch (r.kind) {
            case ITEM -> {
                // An id that cannot be parsed becomes the same item constant that the check below
                // rejects, so a malformed id grants nothing. The count defaults to 1 and is never
                // below 1.
                class_2960 id = class_2960.method_12829(r.arg(0).trim());
                class_1792 item = id == null ? class_1802.field_8162
                        : class_7923.field_41178.method_10223(id);
                if (item != class_1802.field_8162)
                    giveStack(p, new class_1799(item), Math.max(1, r.argInt(1, 1)));
            }
            // Negative or missing amounts are clamped to 0, so this reward can never take levels
            // away. The XP_POINTS line below works the same way.
            case XP_LEVELS -> p.method_7316(Math.max(0, r.argInt(0, 0)));
            case XP_POINTS -> p.method_7255(Math.max(0, r.argInt(0, 0)));
            case MESSAGE -> p.method_43496(text(LangStore.rewardText(p, ctx.tree.id, ctx.node, r, 0), p));
            case COMMAND -> {
                String cmd = r.arg(0).trim();
                if (cmd.startsWith("/")) cmd = cmd.substring(1); // vanilla format allows a leading slash too
                if (cmd.isEmpty()) break;
                // %player%/%uuid% are replaced with the recipient, %tree%/%node% with the source node.
                cmd = cmd.replace("%player%", p.method_7334().getName())
                        .replace("%uuid%", p.method_5845())
                        .replace("%tree%", ctx.tree.id)
                        .replace("%node%", ctx.node.id);
                SilentCmd.run(p, cmd, ctx.tree.id + "/" + ctx.node.id);
            }
            case ADVANCEMENT -> {
                class_2960 aid = class_2960.method_12829(r.arg(0).trim());
                class_8779 adv = aid == null ? null
                        : p.method_5682().method_3851().method_12896(aid);
                if (adv == null) break;
                class_167 prog = p.method_14236().method_12882(adv);
                for (String crit : prog.method_731()) p.method_14236().method_12878(adv, crit);
            }
            // The toast gets the localized texts at indexes 0 and 1, plus raw argument 2, sent
            // unchanged.
            case TOAST -> Platform.sendToPlayer(p, new Payloads.ShowToast(LangStore.rewardText(p, ctx.tree.id, ctx.node, r, 0),
                    LangStore.rewardText(p, ctx.tree.id, ctx.node, r, 1), r.arg(2)));
            case TITLE -> {
                // The timing packet goes out every time. The subtitle is sent only when argument 1
                // is non-empty, and the title text comes from index 0.
                p.field_13987.method_14364(new class_5905(10, 70, 20));
                if (!r.arg(1).isEmpty())
                    p.field_13987.method_14364(new class_5903(text(LangStore.rewardText(p, ctx.tree.id, ctx.node, r, 1), p)));
                p.field_13987.method_14364(new class_5904(text(LangStore.rewardText(p, ctx.tree.id, ctx.node, r, 0), p)));
            }
            case SOUND -> {
                class_2960 sid = class_2960.method_12829(r.arg(0).trim());
                if (sid != null) {
                    class_7923.field_41172.method_17966(sid).ifPresent(se ->
                            p.method_37908().method_8396(null, p.method_24515(), se,
                                    class_3419.field_15248, 1f, 1f));
                }
            }
            case EFFECT -> {
                class_2960 eid = class_2960.method_12829(r.arg(0).trim());
                if (eid == null) break;
                // Duration argument is in seconds.
                class_7923.field_41174.method_55841(eid).ifPresent(eff ->
                        p.method_6092(new class_1293(eff, 20 * Math.max(1, r.argInt(1, 30)),
                                Math.max(0, r.argInt(2, 0)))));
            }
            case LOOT_TABLE -> {
                class_2960 lid = class_2960.method_12829(r.arg(0).trim());
                // Only a class_3218 world can build the loot context. Each rolled stack then goes
                // through giveStack with its own count, so it can reach the sink as well.
                if (lid == null || !(p.method_37908() instanceof class_3218 sw)) break;
                class_52 lt = p.method_5682()
                        .method_58576()
                        .method_58295(class_5321.method_29179(class_7924.field_50079, lid));
                class_8567 c = new class_8567.class_8568(sw)
                        .method_51874(class_181.field_1226, p)
                        .method_51874(class_181.field_24424, p.method_19538())
                        .method_51875(class_173.field_16235);
                for (class_1799 stx : lt.method_51878(c)) giveStack(p, stx, stx.method_7947());
            }
            case STAGE -> ResearchService.grantStagePublic(p, r.arg(0).trim());
            case CURRENCY -> Currencies.add(p, r.arg(0), r.argInt(1, 0));
            case RECIPE -> {
                class_2960 rid = class_2960.method_12829(r.arg(0).trim());
                if (rid != null)
                    p.method_5682().method_3772().method_8130(rid)
                            .ifPresent(rr -> p.method_7254(List.of(rr)));
            }
            case TABLE -> {
                // Depth 0 and 1 both pass this check, so a table reached directly or from a WHEEL
                // or CHOICE child still rolls.
                if (depth > 1) break; // do not nest tables
                RewardTable tab = RewardTables.get(r.arg(0).trim());
                if (tab == null) {
                    LOGGER.warn("Reward table '{}' does not exist", r.arg(0));
                    break;
                }
                for (Reward tr : tab.roll(RND)) give(p, ctx, tr, depth + 1);
            }
            case FUNCTION -> FunctionRunner.run(p, r.arg(0), ctx.tree.id, ctx.node.id,
                    ctx.first, "world".equals(r.arg(1).trim()));
            case ATTRIBUTE -> AttributeRewards.sync(p, ProgressData.get(p.method_5682()));
            case SUMMON -> summon(p, r);
            case WHEEL -> {
                // Weights below 0 count as 0. If every weight is 0 or less, a child is chosen
                // uniformly.
                if (depth > 0 || r.children.isEmpty()) break; // wheels only spin at the top level
                double sum = 0;
                for (Reward c : r.children) sum += Math.max(0, c.weight);
                if (sum <= 0) { give(p, ctx, r.children.get(RND.nextInt(r.children.size())), depth + 1); break; }
                // With weights 1 and 3 the sum is 4. A roll of 2.5 drops to 1.5 after the first
                // child and to -1.5 after the second, so the second child is granted.
                double roll = RND.nextDouble() * sum;
                for (Reward c : r.children) { roll -= Math.max(0, c.weight); if (roll < 0) {
                    give(p, ctx, c, depth + 1); return; } }
                // Rounding left nothing picked: fall back to the last child.
                give(p, ctx, r.children.get(r.children.size() - 1), depth + 1);
            }
            case OPEN_BARRIER -> {
                String bid = BarrierGateBE.cleanId(r.arg(0));
                if (bid.isEmpty()) break;
                // Only "close", in any letter case, closes the barrier; anything else, an empty
                // argument included, opens it. Progress is queued to the client only when
                // grantBarrier returns true.
                boolean op = !"close".equalsIgnoreCase(r.arg(1).trim());
                if (ProgressData.get(p.method_5682())
                        .grantBarrier(p.method_5667(), bid, op, ctx.tree.id, ctx.node.id))
                    ModNetwork.queueProgress(p);
            }
            case CHOICE -> {
                // An empty CHOICE takes no pick, matching validPicks, which skips empty choices.
                if (ctx.picks == null || r.children.isEmpty()) break;
                // Missing picks default to index 0. For example, picks {2} with two CHOICE rewards
                // grants child 2 of the first and child 0 of the second.
                int pick = ctx.cursor < ctx.picks.length ? ctx.picks[ctx.cursor] : 0;
                ctx.cursor++;
                // The cursor has already moved on, so an out-of-range pick grants nothing and does
                // not shift the picks meant for later choices.
                if (pick >= 0 && pick < r.children.size()) give(p, ctx, r.children.get(pick), depth + 1);
            }
            default -> { }
        }
    }

    /** Summons r's entity near the player at a small random offset. The id must
     *  be registered, the count is clamped to 1..20 and mobs without custom NBT
     *  get their spawn finalized. */
    private static void summon(class_3222 p, Reward r) {
        class_2960 id = class_2960.method_12829(r.arg(0).trim());
        if (id == null || !class_7923.field_41177.method_10250(id)
                || !(p.method_37908() instanceof class_3218 sw)) return;
        // A missing count gives 1, and 50 is cut down to 20.
        int count = Math.max(1, Math.min(20, r.argInt(1, 1)));
        class_2487 extra = new class_2487();
        if (!r.arg(2).isBlank()) {
            // SNBT that fails to parse is logged, and extra stays an empty compound, so the entity
            // is still summoned with defaults.
            try { extra = class_2522.method_10718(r.arg(2).trim()); }
            catch (CommandSyntaxException e) { LOGGER.warn("Summon reward: bad SNBT '{}'", r.arg(2)); }
        }
        for (int i = 0; i < count; i++) {
            // Each entity gets its own copy of the extra data, with "id" set so the entity type
            // comes from the reward and not from the SNBT.
            class_2487 nbt = extra.method_10553();
            nbt.method_10582("id", id.toString());
            double ang = RND.nextDouble() * Math.PI * 2;
            // The distance ranges from 1.5 up to 4.0 blocks at a random angle, on the player's own
            // Y level.
            double dist = 1.5 + RND.nextDouble() * 2.5;
            double sx = p.method_23317() + Math.cos(ang) * dist;
            double sz = p.method_23321() + Math.sin(ang) * dist;
            double sy = p.method_23318();
            class_1297 ent = class_1299.method_17842(nbt, sw, e -> {
                e.method_5808(sx, sy, sz, RND.nextFloat() * 360f, 0);
                return e;
            });
            if (ent == null) break; // invalid NBT: abort without crashing
            // Spawn finalizing runs only when no extra SNBT was given, so data set in the SNBT is
            // left as it is.
            if (ent instanceof class_1308 m && extra.method_33133())
                m.method_5943(sw, sw.method_8404(ent.method_24515()),
                        class_3730.field_16462, null);
            sw.method_30736(ent);
        }
    }

    /**
     * Grants a reward item in parts no larger than its max stack size. The research
     * station, if set, absorbs what fits and returns the rest; what remains goes
     * into the inventory or is dropped.
     */
    public static void giveStack(class_3222 p, class_1799 proto, int count) {
        if (proto.method_7960()) return;
        int left = count;
        while (left > 0) {
            // The amount is split by maximum stack size. A count of 100 with a max of 64 gives
            // parts of 64 and then 36. A count of 0 or less grants nothing.
            int n = Math.min(left, proto.method_7914());
            class_1799 part = proto.method_46651(n);
            // Whatever the sink does not take comes back as the remainder and goes to the player.
            if (sink != null) part = sink.insertOut(part);   // returns remainder
            if (!part.method_7960()) ItemUtil.give(p, part); // inventory or drop
            left -= n;
        }
    }

    /** True if picks has one valid index for each of the node's CHOICE rewards. */
    public static boolean validPicks(ResearchNode n, int[] picks) {
        // A node with no choices accepts any picks, null included.
        int cnt = n.choiceCount();
        if (cnt == 0) return true;
        if (picks == null || picks.length != cnt) return false;
        int i = 0;
        for (Reward r : n.rewards) {
            // This skip rule has to match give's CHOICE case, which takes no pick for an empty
            // choice. Otherwise the indexes would drift out of step.
            if (r.kind != Reward.Kind.CHOICE || r.children.isEmpty()) continue;
            if (picks[i] < 0 || picks[i] >= r.children.size()) return false;
            i++;
        }
        return true;
    }

}
