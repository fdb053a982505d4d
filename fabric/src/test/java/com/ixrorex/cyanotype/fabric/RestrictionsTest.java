/*
 * Starts worlds whose tree r has a single node steel and checks its restrictions. Each locked
 * action must be refused with the Steel message and leave the world as it was. After the node is
 * completed through the command, the same actions must succeed. Checks that only mixins reach are
 * called directly. World recipe locks are read from both the server's and the client's recipe
 * managers, before and after a restart. A difficulty-gated node is tried under two difficulties.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.event.RestrictionEvents;
import com.ixrorex.cyanotype.menu.ResearchMenu;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1074;
import net.minecraft.class_1267;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_1863;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3956;
import net.minecraft.class_3971;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.class_8786;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A node's restrictions and recipe locks on the Fabric start, until the node is done. */
class RestrictionsTest extends GameConsole {

    /** Starts on a world whose tree "r" has these nodes. */
    private void start(String nodes) throws Exception {
        // The tree's input is a book; nodes is spliced into the nodes array as given.
        start(4, "trees/r.snbt", "{id:\"r\",title:\"R\",input:\"minecraft:book\",nodes:[" + nodes + "]}");
    }

    /**
     * The expected line is formatted by class_1074.method_4662 from the
     * message.cyanotype.restricted key with Steel as its argument, so it follows the language
     * file.
     */
    private static final String STEEL = "actionbar: " + class_1074.method_4662("message.cyanotype.restricted", "Steel");

    private static String block(Host h, int x, int y, int z) {
        // Returns the registry id of whatever block now stands at x, y, z in method_30002,
        // "minecraft:air" once broken.
        return class_7923.field_41175.method_10221(h.server.method_30002().method_8320(new class_2338(x, y, z)).method_26204()).toString();
    }

    /** Runs one line 11 ticks after the last one: the restriction message, shown at most once in 10 ticks, shows on any tick. */
    private String act(Host h, String line) {
        h.player.field_6012 += 11;
        return run(line);
    }

    @Test
    void aNodesRestrictionsStopUsingInteractingOpeningBreakingPlacingAndTakingItsResultUntilDone() throws Exception {
        // iron block: recipe, interact, break, place; compass: use; station: its menu; the ores list but coal: break.
        start("{id:\"steel\",title:\"Steel\",x:0,y:0,locks:[\"minecraft:iron_block\",\"minecraft:compass\","
                + "\"cyanotype:research_station\",\"@ores!minecraft:coal_ore\"],lock_masks:[I;53,2,8,16]}");
        // Blocks at x 3, 4 and 5 on y 64 are the locked block, a listed ore and the excluded coal
        // ore. The station at (2, 64, 0) is used further down.
        run("/cyanotype list add ores minecraft:iron_ore", "/cyanotype list add ores minecraft:coal_ore", "give minecraft:compass",
                "place minecraft:iron_block 3 64 3", "place minecraft:iron_ore 4 64 4", "place minecraft:coal_ore 5 64 5",
                "place cyanotype:research_station 2 64 0");
        assertTrue(act(h, "use 3 64 3").contains(STEEL));
        assertTrue(act(h, "use").contains(STEEL));
        assertTrue(act(h, "break 3 64 3").contains(STEEL));
        assertTrue(act(h, "break 4 64 4").contains(STEEL));
        // The coal ore breaks to air with no message, and the list below shows the other two still
        // standing.
        assertFalse(act(h, "break 5 64 5").contains(STEEL));
        assertEquals(List.of("minecraft:iron_block", "minecraft:iron_ore", "minecraft:air"), List.of(block(h, 3, 64, 3), block(h, 4, 64, 4), block(h, 5, 64, 5)));
        run("hold 1");
        assertTrue(act(h, "use 2 64 0").contains(STEEL));
        assertFalse(h.player.field_7512 instanceof ResearchMenu);
        // Placing (BlockItemMixin) and a click on a result slot (AbstractContainerMenuMixin), called as their injections would.
        assertTrue(RestrictionEvents.onPlace(h.player, class_2246.IRON_BLOCK.method_9564()));
        // A class_3971 menu is set as field_7512 with an iron block in slot 1, the state a click
        // on its result slot would find.
        class_3971 cutter = new class_3971(9, h.player.method_31548());
        h.player.field_7512 = cutter;
        cutter.method_7611(1).method_7673(new class_1799(class_2246.IRON_BLOCK.method_8389()));
        assertTrue(RecipeLocks.blockLockedResultClick(h.player, cutter, 1));
        // The refused click also empties the result slot.
        assertTrue(cutter.method_7611(1).method_7677().method_7960());

        // Completing the node, then two ticks, before the same actions are retried.
        run("/cyanotype complete Dev r steel", "tick 2");
        // Slot 0 is selected again for the "use" line.
        assertFalse(run("hold 0", "use 3 64 3", "use", "break 3 64 3", "break 4 64 4").contains(STEEL));
        assertEquals(List.of("minecraft:air", "minecraft:air"), List.of(block(h, 3, 64, 3), block(h, 4, 64, 4)));
        assertFalse(RestrictionEvents.onPlace(h.player, class_2246.IRON_BLOCK.method_9564()));
        h.player.field_7512 = cutter;
        cutter.method_7611(1).method_7673(new class_1799(class_2246.IRON_BLOCK.method_8389()));
        assertFalse(RecipeLocks.blockLockedResultClick(h.player, cutter, 1));
        // Now a real pickup click carries the iron block, read back through method_34255.
        cutter.method_7593(1, 0, class_1713.PICKUP, h.player);
        assertEquals(class_2246.IRON_BLOCK.method_8389(), cutter.method_34255().method_7909());
        run("hold 1", "use 2 64 0");
        assertTrue(h.player.field_7512 instanceof ResearchMenu);
    }

    @Test
    void worldRecipeLocksHideLockedRecipesUntilTheNodeIsDoneAndGiveThemBack() throws Exception {
        class_8786<?> iron = recipe("iron_block"), gold = recipe("gold_block");
        // A data pack of this world brings both recipes.
        ServerLifecycleEvents.SERVER_STARTING.register(s -> {
            // The recipes are added only to a server whose path from method_27050 lies under this
            // test's dir.
            if (s.method_27050(class_5218.field_24188).startsWith(dir)) { s.method_3772().add(iron); s.method_3772().add(gold); }
        });
        String tree = "{id:\"steel\",title:\"Steel\",x:0,y:0,locks:[\"minecraft:iron_block\"]}";
        start(tree);
        h.player.method_7254(List.of(iron));
        run("tick 2");
        class_1863 server = h.server.method_3772(), client = class_310.method_1551().method_1562().method_2877();
        // Expected order: iron and gold on the server, then iron and gold on the client. Iron is
        // hidden on both sides and gold, unlocked, stays.
        assertEquals(List.of(false, true, false, true), List.of(server.method_8130(iron.comp_1932()).isPresent(),
                server.method_8130(gold.comp_1932()).isPresent(), client.method_8130(iron.comp_1932()).isPresent(),
                client.method_8130(gold.comp_1932()).isPresent()));
        // The player knew the recipe: kept while hidden, given back at the next login.
        stop();
        start(tree);
        assertTrue(h.player.method_14253().method_22845(iron.comp_1932()));
        run("tick 2", "/cyanotype complete Dev r steel", "tick 2");
        // Both managers are fetched again after the restart rather than reusing the references
        // read before stop.
        server = h.server.method_3772();
        client = class_310.method_1551().method_1562().method_2877();
        assertTrue(server.method_8130(iron.comp_1932()).isPresent());
        assertTrue(client.method_8130(iron.comp_1932()).isPresent());
    }

    private static class_8786<?> recipe(String result) {
        var item = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", result));
        // The id is test:<result>, type class_3956.field_17545, with one ingredient of the item
        // and a single result of the same item.
        return new class_8786<>(class_2960.method_60655("test", result), new class_1860.Simple(class_3956.field_17545, List.of(item), new class_1799(item)));
    }

    @Test
    void aNodeGatedToHardLocksOnlyWhileTheWorldIsHard() throws Exception {
        start("{id:\"steel\",title:\"Steel\",x:0,y:0,difficulties:8,locks:[\"minecraft:iron_block\"],lock_masks:[I;16]}");
        // One block is broken under each difficulty, so a block that stays proves a refusal.
        run("place minecraft:iron_block 3 64 3", "place minecraft:iron_block 4 64 4");
        // The difficulty field is set directly, and the two ticks that follow come before any
        // action.
        h.server.method_30002().difficulty = class_1267.HARD;
        run("tick 2");
        assertTrue(act(h, "break 3 64 3").contains(STEEL));
        h.server.method_30002().difficulty = class_1267.field_5802;
        run("tick 2");
        assertFalse(act(h, "break 4 64 4").contains(STEEL));
        // Under HARD the block at 3 was kept; under field_5802 the one at 4 broke.
        assertEquals(List.of("minecraft:iron_block", "minecraft:air"), List.of(block(h, 3, 64, 3), block(h, 4, 64, 4)));
    }
}
