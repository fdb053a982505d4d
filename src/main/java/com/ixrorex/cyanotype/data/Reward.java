package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

/** One node reward: a kind, its text arguments and, for CHOICE and WHEEL, child rewards. */
public class Reward {
    /** Weight given to rewards that have none stored: 100% under EACH, equal shares elsewhere. */
    private static final double DEFAULT_WEIGHT = 100;

    /**
     * Each kind's id is the type string stored in NBT, and fields is the length a new reward's
     * args are padded to.
     */
    public enum Kind {
        ITEM("item", 2),
        XP_LEVELS("xp_levels", 1),
        XP_POINTS("xp_points", 1),
        MESSAGE("message", 1),
        COMMAND("command", 1),
        ADVANCEMENT("advancement", 1),
        TOAST("toast", 3),
        TITLE("title", 2),
        SOUND("sound", 1),
        EFFECT("effect", 3),
        LOOT_TABLE("loot_table", 1),
        STAGE("stage", 1),
        RECIPE("recipe", 1),
        TABLE("table", 1),
        FUNCTION("function", 2),
        CHOICE("choice", 0),
        CURRENCY("currency", 2),
        OPEN_BARRIER("open_barrier", 2),
        SUMMON("summon", 3),
        ATTRIBUTE("attribute", 3),
        WHEEL("wheel", 0);

        public final String id;
        /** Number of args the kind carries. */
        public final int fields;

        Kind(String id, int fields) { this.id = id; this.fields = fields; }

        /** The kind with this id, or null when unknown. */
        public static Kind byId(String id) {
            // An unknown id gives null, which fromTag turns into a skipped entry.
            for (Kind k : values()) if (k.id.equals(id)) return k;
            return null;
        }
    }

    /** Receives each translatable text argument of a reward walk. */
    @FunctionalInterface
    public interface TextVisitor {
        void visit(String path, Reward r, int argIdx);
    }

    /**
     * These arrays are shared by every caller of textArgs, so their contents must not be written.
     */
    private static final int[] NO_TEXT = {};
    private static final int[] TEXT_0 = {0};
    private static final int[] TEXT_01 = {0, 1};

    public final Kind kind;
    public String[] args;
    /** Options of a CHOICE, segments of a WHEEL; empty for other kinds. */
    public List<Reward> children = new ArrayList<>();
    /** Share in a table or wheel (a percentage under a table's EACH mode). */
    public double weight = DEFAULT_WEIGHT;

    /** Args are padded with "" up to the kind's field count; nulls read as "". */
    public Reward(Kind kind, String... args) {
        this.kind = kind;
        // Longer arrays are kept whole and shorter ones grow to fields. For example, ITEM given
        // one arg gets a second one, "".
        this.args = Arrays.copyOf(args, Math.max(args.length, kind.fields));
        for (int i = 0; i < this.args.length; i++) if (this.args[i] == null) this.args[i] = "";
    }

    /** Argument i, or "" when absent. */
    public String arg(int i) { return i >= 0 && i < args.length && args[i] != null ? args[i] : ""; }

    public int argInt(int i, int def) {
        // Blank or non-numeric text falls back to def instead of throwing.
        try { return Integer.parseInt(arg(i).trim()); } catch (NumberFormatException e) { return def; }
    }

    /** Deep copy: args, children and weight. */
    public Reward copy() {
        // Children are copied one by one, so the copy's tree shares no Reward with this one.
        Reward r = new Reward(kind, args.clone());
        r.weight = weight;
        for (Reward c : children) r.children.add(c.copy());
        return r;
    }

    /** Indexes of the args that are player-facing text, translated through LangStore. */
    public static int[] textArgs(Kind k) {
        return switch (k) {
            case MESSAGE -> TEXT_0;
            case TOAST, TITLE -> TEXT_01;
            default -> NO_TEXT;
        };
    }

    /**
     * Visits every text argument of every reward, children included, empty ones too. The path of
     * reward i is prefix + i; a child's path extends its parent's with "." + index ("2.0").
     */
    public static void walkTexts(List<Reward> list, String prefix, TextVisitor v) {
        for (int i = 0; i < list.size(); i++) {
            Reward r = list.get(i);
            String path = prefix + i;
            // Kinds with no text args are visited only for their children.
            for (int ai : textArgs(r.kind)) v.visit(path, r, ai);
            walkTexts(r.children, path + ".", v);
        }
    }

    private class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("type", kind.id);
        class_2499 l = new class_2499();
        // Every arg is written, padding included, so a round trip keeps the arg count.
        for (int i = 0; i < args.length; i++) l.add(class_2519.method_23256(arg(i)));
        t.method_10566("args", l);
        // Children are stored under "options", the key fromTag reads them back from.
        if (!children.isEmpty()) t.method_10566("options", listToTag(children));
        // Like the node's other optional keys, the default weight is left out.
        if (weight != DEFAULT_WEIGHT) t.method_10549("weight", weight);
        return t;
    }

    /** The reward in t, or null when its type is unknown. */
    private static Reward fromTag(class_2487 t) {
        Kind k = Kind.byId(t.method_10558("type"));
        if (k == null) return null;
        // Type 8 is the NBT string tag id, so only string entries are read back.
        class_2499 l = t.method_10554("args", 8);
        String[] a = new String[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.method_10608(i);
        Reward r = new Reward(k, a);
        // With no stored weight, the reward keeps the default of 100.
        if (t.method_10545("weight")) r.weight = t.method_10574("weight");
        // Type 10 is the NBT compound tag id.
        if (t.method_10545("options")) r.children = listFromTag(t.method_10554("options", 10));
        return r;
    }

    public static class_2499 listToTag(List<Reward> list) {
        class_2499 l = new class_2499();
        for (Reward r : list) l.add(r.toTag());
        return l;
    }

    /** A mutable list of the rewards in l (a list of compounds); entries of unknown type are skipped. */
    public static List<Reward> listFromTag(class_2499 l) {
        List<Reward> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            Reward r = fromTag(l.method_10602(i));
            // Unknown types are dropped, so the list can come back shorter than the tag.
            if (r != null) out.add(r);
        }
        return out;
    }
}
