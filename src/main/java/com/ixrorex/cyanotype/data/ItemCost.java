package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * A single item requirement.
 * <p>
 * The item string is either:
 * <ul>
 *   <li>an exact item id, e.g. {@code minecraft:iron_ingot}, or</li>
 *   <li>an item tag, prefixed with {@code #}, e.g. {@code #minecraft:planks},</li>
 * </ul>
 * so a requirement can demand a specific item ("10 netherite ingots") or
 * accept anything in a group ("32 planks of any wood type").
 */
public class ItemCost {
    public String item; // exact item id, or "#tag"
    public int count;

    public ItemCost(String item, int count) {
        this.item = item;
        // Counts below 1, including zero or negative parse results, are raised to 1.
        this.count = Math.max(1, count);
    }

    public class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("item", item);
        t.method_10569("count", count);
        return t;
    }

    public static ItemCost fromTag(class_2487 t) {
        return new ItemCost(t.method_10558("item"),
                t.method_10545("count") ? t.method_10550("count") : 1);
    }

    // ---- matching -----------------------------------------------------

    /** True if the stack satisfies this cost (exact item or tag membership). */
    public boolean matches(class_1799 stack) {
        if (stack.method_7960()) return false;
        if (item.startsWith("#")) {
            class_2960 rl = class_2960.method_12829(item.substring(1));
            // An unparsable tag id matches nothing rather than throwing.
            return rl != null && stack.method_31573(class_6862.method_40092(
                    class_7924.field_41197, rl));
        }
        class_2960 rl = class_2960.method_12829(item);
        return rl != null && rl.equals(class_7923.field_41178.method_10221(stack.method_7909()));
    }

    /** Total matching items across main inventory and offhand. */
    public int countIn(class_1661 inv) {
        int n = 0;
        for (class_1799 s : inv.field_7547) if (matches(s)) n += s.method_7947();
        for (class_1799 s : inv.field_7544) if (matches(s)) n += s.method_7947();
        return n;
    }

    /** Consume this cost from the inventory, drawing from all matching slots. */
    public void consumeFrom(class_1661 inv) {
        int left = count;
        for (class_1799 s : inv.field_7547) {
            // Main inventory is drained first, then offhand; if both together hold less than
            // count, everything matching is taken without error.
            if (left <= 0) break;
            if (matches(s)) { int t = Math.min(left, s.method_7947()); s.method_7934(t); left -= t; }
        }
        for (class_1799 s : inv.field_7544) {
            if (left <= 0) break;
            if (matches(s)) { int t = Math.min(left, s.method_7947()); s.method_7934(t); left -= t; }
        }
        inv.method_5431();
    }

    // ---- display helpers ----------------------------------------------

    /** A single representative stack for rendering; tags cycle through
     *  their members once per second. */
    public class_1799 displayStack(long millis) {
        if (item.startsWith("#")) {
            class_2960 rl = class_2960.method_12829(item.substring(1));
            if (rl == null) return new class_1799(class_1802.field_8077);
            Optional<class_6885.class_6888<class_1792>> opt =
                    class_7923.field_41178.method_40266(
                            class_6862.method_40092(class_7924.field_41197, rl));
            if (opt.isPresent() && opt.get().method_40247() > 0) {
                // Example: a tag with 4 members at 5500 ms shows member 5 % 4 = 1.
                int idx = (int) ((millis / 1000) % opt.get().method_40247());
                return new class_1799(opt.get().method_40240(idx).comp_349());
            }
            return new class_1799(class_1802.field_8077);
        }
        class_2960 rl = class_2960.method_12829(item);
        class_1792 it = rl == null ? class_1802.field_8162
                : class_7923.field_41178.method_10223(rl);
        // Unknown ids resolve to air, which renders as the fallback item instead of nothing.
        return new class_1799(it == class_1802.field_8162 ? class_1802.field_8077 : it);
    }

    /** Human-readable name for this cost. */
    public class_2561 displayName() {
        if (item.startsWith("#")) return class_2561.method_43470("#" + item.substring(1));
        class_2960 rl = class_2960.method_12829(item);
        class_1792 it = rl == null ? null
                : class_7923.field_41178.method_10223(rl);
        if (it == null || it == class_1802.field_8162)
            return class_2561.method_43470(item);
        return it.method_7848();
    }

    // ---- persistence helpers ------------------------------------------

    /** Parses "id*2, #tag*4" into costs (count defaults to 1). */
    public static List<ItemCost> parseList(String text) {
        List<ItemCost> out = new ArrayList<>();
        for (String part : text.split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            int n = 1;
            int star = part.lastIndexOf('*');
            // Using the last '*' at index above 0 keeps a leading '*' as part of the id; "a*x"
            // falls back to count 1.
            if (star > 0) {
                // A bad count becomes 1, and counts below 1 are raised by the constructor.
                try { n = Integer.parseInt(part.substring(star + 1).trim()); } catch (NumberFormatException e) { n = 1; }
                part = part.substring(0, star).trim();
            }
            out.add(new ItemCost(part, n));
        }
        return out;
    }

    /** Serializes costs to "id*2, #tag*4" form. */
    public static String format(List<ItemCost> list) {
        StringBuilder sb = new StringBuilder();
        for (ItemCost c : list) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(c.item).append('*').append(c.count);
        }
        return sb.toString();
    }

}
