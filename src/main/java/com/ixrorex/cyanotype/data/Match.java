/*
 * Tests entity types, block states, item stacks and damage sources against text patterns taken
 * from task arguments. Each matcher first treats a null, blank or "*" pattern as matching
 * everything, and then trims the pattern. A leading "#" makes the rest a tag id that the object is
 * asked about. Any other pattern is compared with the object's registry id. Item patterns are
 * handed to MachineRes.itemMatches once the stack is known to be non-empty.
 */
package com.ixrorex.cyanotype.data;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Pattern matching for task args: "" or "*" = wildcard, "#tag" = tag,
 * otherwise a registry id. */
public final class Match {
    private Match() {}

    public static boolean any(String p) {
        // The check trims first, so " * " is also a wildcard.
        return p == null || p.isBlank() || p.trim().equals("*");
    }

    public static boolean entity(class_1299<?> type, String pattern) {
        if (any(pattern)) return true;
        String p = pattern.trim();
        if (p.startsWith("#")) {
            // If the text after "#" does not parse, the result is null and the match is false
            // rather than an error.
            class_2960 rl = class_2960.method_12829(p.substring(1));
            return rl != null
                    && type.method_20210(
                            class_6862.method_40092(class_7924.field_41266, rl));
        }
        // This is exact string equality against the printed id, so the pattern must be written
        // exactly as the id prints.
        return p.equals(class_7923.field_41177.method_10221(type).toString());
    }

    public static boolean block(class_2680 st, String pattern) {
        if (any(pattern)) return true;
        String p = pattern.trim();
        if (p.startsWith("#")) {
            class_2960 rl = class_2960.method_12829(p.substring(1));
            return rl != null
                    && st.method_26164(class_6862.method_40092(class_7924.field_41254, rl));
        }
        return p.equals(class_7923.field_41175.method_10221(st.method_26204()).toString());
    }

    /** `*`/empty means any non-empty stack; otherwise delegated to
     * MachineRes.itemMatches. */
    public static boolean item(class_1799 stack, String pattern) {
        // An empty stack fails even a wildcard pattern, so "*" means "any item", not "anything at
        // all".
        if (stack.method_7960()) return false;
        return any(pattern) || MachineRes.itemMatches(pattern, stack);
    }

    /** For optional item fields: empty = no requirement. */
    public static boolean itemOrNone(class_1799 stack, String pattern) {
        // A blank pattern passes even with an empty stack, but "*" goes through item() and still
        // needs a non-empty stack.
        return pattern == null || pattern.isBlank() || item(stack, pattern);
    }

    /** Damage-type match: "" or "*" = any, "#tag" = damage-type tag, otherwise a
     * damage-type id. */
    public static boolean damage(class_1282 src, String pattern) {
        if (any(pattern)) return true;
        String p = pattern.trim();
        if (p.startsWith("#")) {
            class_2960 rl = class_2960.method_12829(p.substring(1));
            return rl != null
                    && src.method_48789(
                            class_6862.method_40092(class_7924.field_42534, rl));
        }
        // Plain damage ids are parsed and compared as registry keys rather than as strings, and an
        // unparsable pattern gives false.
        class_2960 rl = class_2960.method_12829(p);
        return rl != null
                && src.method_49708(
                        class_5321.method_29179(class_7924.field_42534, rl));
    }
}
