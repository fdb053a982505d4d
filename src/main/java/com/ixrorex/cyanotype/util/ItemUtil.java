package com.ixrorex.cyanotype.util;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** Give an item stack to a player, dropping the rest when the inventory is full. */
public final class ItemUtil {
    private ItemUtil() {}

    /**
     * Works on a copy, so the caller's stack is never changed; an empty stack does nothing.
     */
    public static void give(class_1657 player, class_1799 stack) {
        if (stack.method_7960()) return;
        class_1937 level = player.method_37908();
        class_2371<class_1799> inv = player.method_31548().field_7547;
        class_1799 rest = stack.method_7972();
        // merge into partial stacks first, then empty slots - so an overflow is dropped at the
        // leftover amount rather than the whole stack
        for (int pass = 0; pass < 2 && !rest.method_7960(); pass++) {
            for (int i = 0; i < inv.size() && !rest.method_7960(); i++) {
                class_1799 cur = inv.get(i);
                if (pass == 0) {
                    if (cur.method_7960() || !class_1799.method_31577(cur, rest)) continue;
                    // Room is capped at 64 even if the item allows more, e.g. cur of 60 leaves
                    // room 4.
                    int room = Math.min(cur.method_7914(), 64) - cur.method_7947();
                    if (room <= 0) continue;
                    int moved = Math.min(room, rest.method_7947());
                    cur.method_7933(moved);
                    cur.method_7912(5); // pop animation, like a vanilla pickup
                    rest.method_7934(moved);
                } else if (cur.method_7960()) {
                    // Empty slots take at most one full stack each, so 130 of a 64-stack item
                    // fills two slots and leaves 2.
                    int moved = Math.min(rest.method_7914(), rest.method_7947());
                    class_1799 put = rest.method_46651(moved);
                    put.method_7912(5); // same pickup pop the merge pass gives
                    inv.set(i, put);
                    rest.method_7934(moved);
                }
            }
        }
        // Plays the pickup sound when anything went in, i.e. when all of it fit or only part was
        // left.
        if (rest.method_7960() || rest.method_7947() != stack.method_7947()) {
            level.method_43128(null, player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
                class_3417.field_15197, class_3419.field_15248, 0.2f,
                ((level.field_9229.method_43057() - level.field_9229.method_43057()) * 0.7f + 1.0f) * 2.0f);
        }
        // Leftovers drop only on the server side; the client skips spawning the entity.
        if (!rest.method_7960() && !level.field_9236) {
            class_1542 e = new class_1542(level, player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
                rest);
            // Pickup delay of 40 ticks so the player does not pick the drop straight back up.
            e.method_6982(40);
            // Keeps only vertical motion so the drop stays on the player's position.
            e.method_18799(e.method_18798().method_18805(0.0, 1.0, 0.0));
            level.method_8649(e);
        }
    }
}
