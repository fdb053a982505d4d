/*
 * Turns research-node tasks into what the client shows: an icon stack, a translated one-line
 * label, and pass/fail and count text for the local player. drawIcon and label choose a
 * presentation from the task kind and its string arguments. They look ids up in game registries or
 * in CurrencyDefs and SourceDefs, and fall back to the raw text when a lookup fails. ok, allOk and
 * progress read the stored value for a task from ClientData by tree id, node id and task index,
 * then pass it, along with the client player and the world time, to TaskEval. The class keeps no
 * fields, so every call works only from its arguments and client globals.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.data.TaskEval;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/** Display helpers for {@link NodeTask}s (icons, labels, per-player progress). */
final class TaskUi {

    /**
     * Private so the class cannot be created from outside; it offers only static helpers.
     */
    private TaskUi() {
    }

    /** Draws the icon for a task. */
    static void drawIcon(class_332 g, NodeTask t, int x, int y) {
        // kind() can be null for a type string that maps to no kind; the CURRENCY and SOCKET
        // checks compare with == and so pass null through safely.
        NodeTask.Kind k = t.kind();
        if (k == NodeTask.Kind.CURRENCY) {
            // An undefined currency id gives a null Def, and drawing falls through to the generic
            // CURRENCY icon from icon(k).
            CurrencyDefs.Def d = CurrencyDefs.get(t.arg(0));
            if (d != null) {
                g.method_52706(ResearchScreen.spr("cur16_" + d.icon()), x, y, 16, 16);
                return;
            }
        }
        // A socket gate shows the item it accepts, not a generic icon.
        if (k == NodeTask.Kind.SOCKET) {
            // A one-item ItemCost built from the first argument supplies the stack; if that stack
            // reports empty through method_7960, the generic SOCKET icon is drawn instead.
            class_1799 want = new ItemCost(t.arg(0), 1).displayStack(class_156.method_658());
            if (!want.method_7960()) {
                g.method_51427(want, x, y);
                return;
            }
        }
        // A null kind draws nothing, because icon's switch would throw on null.
        if (k != null) {
            g.method_51427(icon(k), x, y);
        }
    }

    /**
     * A switch expression on an enum with no default must name every Kind constant to compile, so
     * adding a kind means adding a case here; each call builds a new stack.
     */
    static class_1799 icon(NodeTask.Kind k) {
        return new class_1799(switch (k) {
            case ITEM -> class_1802.field_8620;
            case XP -> class_1802.field_8287;
            case HAVE -> class_1802.field_8106;
            case KILL -> class_1802.field_8371;
            case ADVANCEMENT -> class_1802.field_8361;
            case LOOK -> class_1802.field_27070;
            case LOCATION -> class_1802.field_8251;
            case STRUCTURE -> class_1802.field_8895;
            case BIOME -> class_1802.field_17535;
            case DIMENSION -> class_1802.field_8449;
            case TIMER -> class_1802.field_8557;
            case STAGE -> class_1802.field_8137;
            case STAT -> class_1802.field_8529;
            case CHECK -> class_1802.field_8687;
            case LAB_LEVEL -> class_1802.field_8668;
            case FEED_ITEM -> class_1802.field_8239;
            case FLUID -> class_1802.field_8705;
            case ENERGY -> class_1802.field_8725;
            case NEAR_ITEM -> class_1802.field_8878;
            case NEAR_ENTITY -> class_1802.field_8719;
            case PLACED -> class_1802.field_20390;
            case PLACED_NEW -> class_1802.field_8118;
            case SOURCE -> class_1802.field_27063;
            case CURRENCY -> class_1802.field_8397;
            case SOCKET -> class_1802.field_23256;
            case CONTAINER -> class_1802.field_16307;
            case INTERACT_ENTITY -> class_1802.field_8175;
            case ATTRIBUTE -> class_1802.field_8463;
            case ADV_KILL -> class_1802.field_8802;
            case ADV_ITEM -> class_1802.field_8598;
            case DAMAGE -> class_1802.field_8475;
            case RECEIVE_DAMAGE -> class_1802.field_8255;
            case TAME -> class_1802.field_8606;
            case USE_ITEM -> class_1802.field_8634;
            case HOLD_ITEM -> class_1802.field_8810;
            case FIND_ENTITY -> class_1802.field_22420;
            case CHECK_QUEST -> class_1802.field_8360;
            case PLAYER_TAG -> class_1802.field_8448;
            case BREAK_BLOCK -> class_1802.field_8403;
            case POTION_EFFECT -> class_1802.field_8574;
            case TRADING -> class_1802.field_8086;
            case USE_BLOCK -> class_1802.field_8865;
            case FISHING -> class_1802.field_8378;
            case VILLAGER_TRADE -> class_1802.field_8733;
        });
    }

    /**
     * The translation key is the prefix plus k.id, so an id of x gives req.cyanotype.x.
     */
    static class_2561 kindName(NodeTask.Kind k) {
        return class_2561.method_43471("req.cyanotype." + k.id);
    }

    /**
     * Same key as kindName with a .desc suffix, so an id of x gives req.cyanotype.x.desc.
     */
    static class_2561 kindDesc(NodeTask.Kind k) {
        return class_2561.method_43471("req.cyanotype." + k.id + ".desc");
    }

    /**
     * Tags with a leading #, unparsable ids and ids missing from reg show the trimmed raw text, or
     * "?" when blank; a registered id shows the parsed location's string form, not a translated
     * name.
     */
    private static class_2561 name(class_2378<?> reg, String id) {
        class_2960 loc = class_2960.method_12829(id.trim());
        if (loc == null || id.startsWith("#") || !reg.method_10250(loc)) {
            return class_2561.method_43470(id.isBlank() ? "?" : id.trim());
        }
        return class_2561.method_43470(loc.toString());
    }

    /**
     * Human label for the task, translated; registry ids are shown by their
     * names and the generic kinds are worded from their arguments.
     */
    static class_2561 label(NodeTask t) {
        NodeTask.Kind k = t.kind();
        // A type with no known kind is shown as its raw type string, untranslated.
        if (k == null) {
            return class_2561.method_43470(t.type);
        }
        switch (k) {
            case HAVE -> {
                return class_2561.method_43469("task.cyanotype.have",
                        new Object[]{new ItemCost(t.arg(0), 1).displayName()});
            }
            case KILL -> {
                class_2960 loc = class_2960.method_12829(t.arg(0).trim());
                // An unparsable id or one missing from field_41177 shows the trimmed argument, or
                // "*" when blank; otherwise the registered entry's method_5897 text is used.
                class_2561 who = loc == null || !class_7923.field_41177.method_10250(loc)
                        ? class_2561.method_43470(t.arg(0).isBlank() ? "*" : t.arg(0).trim())
                        : class_7923.field_41177.method_10223(loc).method_5897();
                return class_2561.method_43469("task.cyanotype.kill", new Object[]{who});
            }
            case ADVANCEMENT -> {
                return class_2561.method_43469("task.cyanotype.advancement", new Object[]{t.arg(0)});
            }
            case LOOK -> {
                class_2960 loc = class_2960.method_12829(t.arg(0).trim());
                // Unlike KILL, the fallback here uses the argument untrimmed and has no blank
                // substitute.
                class_2561 what = loc == null || !class_7923.field_41175.method_10250(loc)
                        ? class_2561.method_43470(t.arg(0))
                        : class_7923.field_41175.method_10223(loc).method_9518();
                return class_2561.method_43469("task.cyanotype.look", new Object[]{what});
            }
            case LOCATION -> {
                return class_2561.method_43469("task.cyanotype.location",
                        new Object[]{t.arg(0), t.arg(1), t.arg(2), Math.max(1, t.argInt(3, 8))});
            }
            case STRUCTURE -> {
                return class_2561.method_43469("task.cyanotype.structure", new Object[]{t.arg(0)});
            }
            case BIOME -> {
                return class_2561.method_43469("task.cyanotype.biome", new Object[]{t.arg(0)});
            }
            case DIMENSION -> {
                return class_2561.method_43469("task.cyanotype.dimension", new Object[]{t.arg(0)});
            }
            case TIMER -> {
                return class_2561.method_43469("task.cyanotype.timer", new Object[]{t.required()});
            }
            case STAGE -> {
                return class_2561.method_43469("task.cyanotype.stage", new Object[]{t.arg(0)});
            }
            case STAT -> {
                // replace strips every "minecraft:" in the second argument, so "minecraft:jump"
                // shows as jump; the first argument is not used in the label.
                return class_2561.method_43469("task.cyanotype.stat",
                        new Object[]{t.arg(1).replace("minecraft:", ""), t.required()});
            }
            case CHECK -> {
                // A blank first argument uses the generic check wording; any other text is shown
                // literally as the label.
                return t.arg(0).isBlank() ? class_2561.method_43471("task.cyanotype.check")
                        : class_2561.method_43470(t.arg(0));
            }
            case LAB_LEVEL -> {
                return class_2561.method_43469("task.cyanotype.lab_level", new Object[]{t.required()});
            }
            case FEED_ITEM -> {
                return class_2561.method_43469("task.cyanotype.feed_item",
                        new Object[]{new ItemCost(t.arg(0), 1).displayName()});
            }
            case FLUID -> {
                return class_2561.method_43469("task.cyanotype.fluid", new Object[]{t.arg(0), t.required()});
            }
            case ENERGY -> {
                return class_2561.method_43469("task.cyanotype.energy", new Object[]{t.required()});
            }
            case NEAR_ITEM -> {
                return class_2561.method_43469("task.cyanotype.near_item",
                        new Object[]{new ItemCost(t.arg(0), 1).displayName(), Math.max(1, t.argInt(2, 4))});
            }
            case NEAR_ENTITY -> {
                class_2960 loc = class_2960.method_12829(t.arg(0).trim());
                class_2561 what = loc == null || !class_7923.field_41177.method_10250(loc)
                        ? class_2561.method_43470(t.arg(0))
                        : class_7923.field_41177.method_10223(loc).method_5897();
                return class_2561.method_43469("task.cyanotype.near_entity", new Object[]{what, Math.max(1, t.argInt(2, 4))});
            }
            case PLACED, PLACED_NEW -> {
                // Both kinds take the same arguments, the required count first and then the block
                // name, and differ only in the key.
                return class_2561.method_43469(k == NodeTask.Kind.PLACED ? "task.cyanotype.placed"
                                : "task.cyanotype.placed_new",
                        new Object[]{t.required(), placedName(t.arg(0))});
            }
            case SOURCE -> {
                // Prefer the data-defined source name.
                SourceDefs.Def d = SourceDefs.get(t.arg(0));
                // An id with no SourceDefs entry shows the raw id instead.
                return class_2561.method_43469("task.cyanotype.source",
                        new Object[]{d == null ? t.arg(0) : d.name(), t.required()});
            }
            case CURRENCY -> {
                CurrencyDefs.Def d = CurrencyDefs.get(t.arg(0));
                // A third argument of keep, in any case and with spaces trimmed, selects the keep
                // phrasing; anything else uses the plain currency key.
                String key = "keep".equalsIgnoreCase(t.arg(2).trim())
                        ? "task.cyanotype.currency_keep" : "task.cyanotype.currency";
                return class_2561.method_43469(key, new Object[]{d == null ? t.arg(0) : d.name(), t.required()});
            }
            // Kinds without a case leave the switch and are handled below.
            default -> {
            }
        }
        // A non-generic kind with no case above has no wording of its own, so its raw type string
        // is shown.
        if (!k.generic()) {
            return class_2561.method_43470(t.type);
        }
        // Generic kinds: the task.* phrasing, fed the arguments.
        return class_2561.method_43469("task.cyanotype." + k.id, new Object[]{
                pretty(k, t.arg(0)), t.required(),
                t.arg(1), t.arg(2), t.arg(3), t.arg(4), t.arg(5)
        });
    }

    private static class_2561 pretty(NodeTask.Kind k, String arg) {
        // Null, blank and "*" are treated the same and read as anything.
        String s = arg == null ? "" : arg.trim();
        if (s.isEmpty() || s.equals("*")) {
            return class_2561.method_43471("task.cyanotype.anything");
        }
        // Tags are never looked up in a registry; like unparsable ids, they reach the fallback
        // below.
        class_2960 loc = s.startsWith("#") ? null : class_2960.method_12829(s);
        if (loc == null) {
            // Item arguments still go through ItemCost.displayName even without a parsed location;
            // other kinds show the text as given.
            return k.arg0.equals("item") ? new ItemCost(s, 1).displayName() : class_2561.method_43470(s);
        }
        // k.arg0 names the category of the first argument; each registry branch falls back to the
        // raw text when the id is not registered, and unknown categories always show the text.
        return switch (k.arg0) {
            case "item" -> new ItemCost(s, 1).displayName();
            case "entity" -> class_7923.field_41177.method_10250(loc)
                    ? class_7923.field_41177.method_10223(loc).method_5897() : class_2561.method_43470(s);
            case "block" -> class_7923.field_41175.method_10250(loc)
                    ? class_7923.field_41175.method_10223(loc).method_9518() : class_2561.method_43470(s);
            case "effect" -> class_7923.field_41174.method_10250(loc)
                    ? class_7923.field_41174.method_10223(loc).method_5560() : class_2561.method_43470(s);
            default -> class_2561.method_43470(s);
        };
    }

    /** A block-pattern name, rendered via the block's name rather than an id. */
    private static class_2561 placedName(String pattern) {
        String s = pattern == null ? "" : pattern.trim();
        // A null, blank or "*" pattern all read as any block.
        if (s.isEmpty() || s.equals("*")) {
            return class_2561.method_43471("task.cyanotype.any_block");
        }
        class_2960 loc = class_2960.method_12829(s);
        // Tags and namespace wildcards ending in ":*" are shown literally, so "mymod:*" stays as
        // typed; only a plain registered id gets the block's method_9518 name.
        if (!s.startsWith("#") && !s.endsWith(":*") && loc != null
                && class_7923.field_41175.method_10250(loc)) {
            return class_7923.field_41175.method_10223(loc).method_9518();
        }
        return class_2561.method_43470(s);
    }

    private static long gameTime() {
        class_638 level = class_310.method_1551().field_1687;
        // With no client world loaded, time is 0 rather than failing.
        return level == null ? 0L : level.method_8510();
    }

    static boolean ok(ResearchTree tree, ResearchNode n, int idx) {
        // idx must be a valid index into n.tasks, or get throws.
        NodeTask t = n.tasks.get(idx);
        // The stored value, the client player field_1724, the known stages and the world time
        // together decide the result in TaskEval.
        return TaskEval.fulfilled(t, ClientData.taskValue(tree.id, n.id, idx),
                class_310.method_1551().field_1724, ClientData.STAGES, gameTime());
    }

    static boolean allOk(ResearchTree tree, ResearchNode n) {
        // An empty task list counts as fulfilled; the loop stops at the first failing task.
        for (int i = 0; i < n.tasks.size(); i++) {
            if (!ok(tree, n, i)) {
                return false;
            }
        }
        return true;
    }

    /** A "current/required" count for a counted task; else blank. */
    static String progress(ResearchTree tree, ResearchNode n, int idx) {
        NodeTask t = n.tasks.get(idx);
        // Tasks that TaskEval does not count give an empty string, so callers can show no counter.
        if (!TaskEval.counted(t)) {
            return "";
        }
        int cur = TaskEval.current(t, ClientData.taskValue(tree.id, n.id, idx),
                class_310.method_1551().field_1724, gameTime());
        // The current value is printed as returned with no capping, so 3 of 10 reads 3/10.
        return cur + "/" + t.required();
    }

}
