package com.ixrorex.cyanotype.data;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Shared pattern matching for the lock system, against items, blocks and item ids.
 * <p>
 * A pattern is a single term, one of:
 * <ul>
 * <li>{@code #tag} — a registry tag;
 * <li>{@code @list} — any entry of a defined list, or else a namespace;
 * <li>{@code ns:*} or a bare {@code ns} — every entry of a namespace;
 * <li>{@code ns:path} — one exact entry.
 * </ul>
 * {@code term!ex!ex} matches the first term unless one of the exclusions matches.
 */
public final class LockManager {

    private LockManager() {
    }

    /** Whether an itemstack matches a condition string (see class doc). */
    public static boolean matches(String cond, class_1799 stack) {
        return matches(cond, stack, 0);
    }

    /**
     * Patterns nest through lists and exclusions; depth counts those steps and anything past 4
     * fails to match, so a list that names itself ends as false rather than recursing without
     * bound.
     */
    private static boolean matches(String cond, class_1799 stack, int depth) {
        if (stack.method_7960() || cond == null || depth > 4)
            return false;
        String c = cond.trim();
        if (c.isEmpty())
            return false;
        // Only a '!' after the first character splits off exclusions; a pattern that starts with
        // '!' has no base term and falls through to the plain forms below.
        int bang = c.indexOf('!');
        if (bang > 0) {
            // The base term is tried at the same depth, and every exclusion one deeper. Example:
            // "minecraft:*!minecraft:dirt" matches every minecraft item except dirt.
            if (!matches(c.substring(0, bang), stack, depth))
                return false;
            for (String sub : c.substring(bang + 1).split("!")) {
                // Blank pieces such as the one in "a!!b" are skipped, so they never exclude
                // anything.
                if (!sub.isBlank() && matches(sub, stack, depth + 1))
                    return false;
            }
            return true;
        }
        if (c.startsWith("@")) {
            // An unknown list name is read as a namespace, so "@create" with no list called create
            // matches any item from that namespace.
            if (!ListDefs.has(c.substring(1)))
                return class_7923.field_41178.method_10221(stack.method_7909()).method_12836()
                        .equals(c.substring(1).trim().toLowerCase(Locale.ROOT));
            for (String t : ListDefs.get(c.substring(1))) {
                if (matches(t, stack, depth + 1))
                    return true;
            }
            return false;
        }
        if (c.startsWith("#")) {
            class_2960 id = class_2960.method_12829(c.substring(1));
            // An id that fails to parse gives null, and the pattern then matches nothing.
            return id != null && stack.method_31573(class_6862.method_40092(class_7924.field_41197, id));
        }
        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        // The namespace before ":*" is compared as written, unlike the bare form below, which is
        // lowercased first.
        if (c.endsWith(":*"))
            return key.method_12836().equals(c.substring(0, c.length() - 2));
        if (c.indexOf(':') < 0)
            return key.method_12836().equals(c.toLowerCase(Locale.ROOT));
        // A full id must equal the registry id exactly, including case and the "minecraft:"
        // namespace.
        return c.equals(key.toString());
    }

    /**
     * Whether a condition string matches a block-state.
     */
    public static boolean matchesBlock(String cond, class_2680 state) {
        return matchesBlock(cond, state, 0);
    }

    /**
     * The same grammar and depth limit as the item matcher, but tags and ids come from the block
     * registry. Empty states are not rejected up front here.
     */
    private static boolean matchesBlock(String cond, class_2680 state, int depth) {
        if (cond == null || depth > 4)
            return false;
        String c = cond.trim();
        if (c.isEmpty())
            return false;
        int bang = c.indexOf('!');
        if (bang > 0) {
            if (!matchesBlock(c.substring(0, bang), state, depth))
                return false;
            for (String sub : c.substring(bang + 1).split("!")) {
                if (!sub.isBlank() && matchesBlock(sub, state, depth + 1))
                    return false;
            }
            return true;
        }
        if (c.startsWith("@")) {
            if (!ListDefs.has(c.substring(1)))
                return class_7923.field_41175.method_10221(state.method_26204()).method_12836()
                        .equals(c.substring(1).trim().toLowerCase(Locale.ROOT));
            for (String t : ListDefs.get(c.substring(1))) {
                if (matchesBlock(t, state, depth + 1))
                    return true;
            }
            return false;
        }
        if (c.startsWith("#")) {
            class_2960 id = class_2960.method_12829(c.substring(1));
            return id != null && state.method_26164(class_6862.method_40092(class_7924.field_41254, id));
        }
        class_2960 key = class_7923.field_41175.method_10221(state.method_26204());
        if (c.endsWith(":*"))
            return key.method_12836().equals(c.substring(0, c.length() - 2));
        if (c.indexOf(':') < 0)
            return key.method_12836().equals(c.toLowerCase(Locale.ROOT));
        return c.equals(key.toString());
    }

    /**
     * Matches a pattern against an item id, the stackless sibling of
     * {@link #matches}. Same forms: {@code #item-tag}, {@code @list}, {@code ns:*},
     * a bare namespace, a full {@code ns:item}, and {@code !} exclusions.
     */
    public static boolean matchesId(String cond, class_2960 key) {
        return matchesId(cond, key, 0);
    }

    /**
     * Works from the id alone, so a tag needs a registry lookup; an id absent from the item
     * registry matches no tag.
     */
    private static boolean matchesId(String cond, class_2960 key, int depth) {
        if (cond == null || depth > 4)
            return false;
        String c = cond.trim();
        if (c.isEmpty())
            return false;
        int bang = c.indexOf('!');
        if (bang > 0) {
            if (!matchesId(c.substring(0, bang), key, depth))
                return false;
            for (String sub : c.substring(bang + 1).split("!")) {
                if (!sub.isBlank() && matchesId(sub, key, depth + 1))
                    return false;
            }
            return true;
        }
        if (c.startsWith("@")) {
            if (!ListDefs.has(c.substring(1)))
                return key.method_12836().equals(c.substring(1).trim().toLowerCase(Locale.ROOT));
            for (String t : ListDefs.get(c.substring(1))) {
                if (matchesId(t, key, depth + 1))
                    return true;
            }
            return false;
        }
        if (c.startsWith("#")) {
            class_2960 id = class_2960.method_12829(c.substring(1));
            if (id == null)
                return false;
            Optional<class_6880.class_6883<class_1792>> h = class_7923.field_41178.method_55841(key);
            return h.isPresent() && h.get().method_40220(class_6862.method_40092(class_7924.field_41197, id));
        }
        if (c.endsWith(":*"))
            return key.method_12836().equals(c.substring(0, c.length() - 2));
        if (c.indexOf(':') < 0)
            return key.method_12836().equals(c.toLowerCase(Locale.ROOT));
        return c.equals(key.toString());
    }

    /**
     * First active node whose lock list matches the stack and that the player hasn't
     * done yet. Inactive nodes are skipped.
     */
    public static ResearchNode lockedBy(Collection<ResearchTree> trees,
            Function<String, Collection<String>> doneOf, class_1799 stack) {
        // Trees are walked in the order given, and the first matching node wins, so that order
        // decides which lock is reported.
        for (ResearchTree t : trees) {
            Collection<String> done = null;
            for (ResearchNode n : t.nodes) {
                if (n.locks.isEmpty())
                    continue;
                boolean hit = false;
                for (String c : n.locks) {
                    if (matches(c, stack)) {
                        hit = true;
                        break;
                    }
                }
                if (!hit)
                    continue;
                // Done-sets are fetched lazily, once per tree, and only after some lock in that
                // tree has matched the stack.
                if (done == null)
                    done = doneOf.apply(t.id);
                if (t.isInactive(n, done) || done.contains(n.id))
                    continue; // inactive, or already done
                return n;
            }
        }
        return null;
    }
}
