/*
 * Exercises the Fabric-side hooks against a running game. Before each test it writes a key binding
 * and a tree of task and lock nodes, then starts the game. Each test does one of two things. Some
 * drive the game with console lines and read the action bar, screen or inventory. Others call a
 * mixin's handler directly, with the arguments its injection would pass, and then check what the
 * handler refused, drew or let run. No test depends on another's state except the open screen,
 * which the key test closes again.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.client.Keys;
import com.ixrorex.cyanotype.client.LockDecorator;
import com.ixrorex.cyanotype.data.FurnaceOwners;
import com.ixrorex.cyanotype.event.RestrictionEvents;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.mixin.AbstractFurnaceBlockEntityMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3956;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_8786;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Polled tasks, damage tasks and restrictions on the Fabric start, reached through the Fabric events and the mixins. */
class HooksTest extends GameConsole {
    @BeforeEach
    void start() throws Exception {
        // The options file is written before start(...) so the binding is there when the game
        // starts; the key test presses p and expects the portable station to open.
        Files.writeString(dir.resolve("options.txt"), "key_key.cyanotype.open_portable:key.keyboard.p\n");
        // Tasks and locks are split across nodes so each test can reach one of them alone. The
        // tough node sums damage taken against 5, which the receive-damage test reaches on its
        // third hit. The tree's input, the stick, is never locked, so it serves as the
        // unrestricted item in the lock tests.
        start(4, "trees/hooks.snbt", "{id:\"hooks\",title:\"Hooks\",input:\"minecraft:stick\",nodes:["
                + "{id:\"torch\",title:\"Torchbearer\",x:0,y:0,tasks:[{type:\"hold_item\",args:[\"minecraft:torch\",\"main\",\"2\"]}]},"
                + "{id:\"fight\",title:\"Fighter\",x:40,y:0,tasks:[{type:\"damage\",args:[\"minecraft:villager\",\"3\",\"\",\"total\"]}]},"
                + "{id:\"armour\",title:\"Armour\",x:80,y:0,locks:[\"minecraft:iron_helmet\"],lock_masks:[I;1024]},"
                + "{id:\"gems\",title:\"Gems\",x:120,y:0,locks:[\"minecraft:diamond\"],lock_masks:[I;704]},"
                + "{id:\"smelt\",title:\"Smelting\",x:160,y:0,locks:[\"minecraft:charcoal\"]},"
                + "{id:\"tough\",title:\"Tough\",x:240,y:0,tasks:[{type:\"receive_damage\",args:[\"\",\"5\",\"total\"]}]},"
                + "{id:\"hardy\",title:\"Hardy\",x:280,y:0,tasks:[{type:\"receive_damage\",args:[\"\",\"3\",\"single\"]}]}]}",
                "settings.snbt", "{quest_book_mode:1b,portable_machine:1b}");
    }

    /**
     * Looks id up in class_7923.field_41178 and wraps the entry in a new class_1799. The tests use
     * it both to make stacks and, through method_7909, to compare item kinds.
     */
    private static class_1799 stack(String id) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id)));
    }

    /**
     * Maps every entry of field_7547 to its item and returns the index of the first match. The
     * result is -1 when the item is nowhere in that list, so "hold -1" would follow.
     */
    private int slot(String id) {
        return h.player.method_31548().field_7547.stream().map(class_1799::method_7909).toList().indexOf(stack(id).method_7909());
    }

    @Test
    void aHoldItemTaskCompletesWithTheItemInHand() {
        // Holding slot 8 keeps the torch out of the hand, so 60 ticks with the torch only in the
        // inventory must not finish the task.
        run("give minecraft:torch", "hold 8");
        assertFalse(run("tick 60").contains("Task done"));
        // Only after the torch's own slot is selected do another 60 ticks complete the Torchbearer
        // task.
        String out = run("hold " + slot("minecraft:torch"), "tick 60");
        assertTrue(out.contains("actionbar: Task done: Torchbearer"), out);
    }

    @Test
    void aRestrictedArmourPieceGoesBackToTheInventory() {
        // The helmet is set straight into the HEAD slot, skipping any equip check, so only
        // something running during the 20 ticks can take it off again. The count of one afterwards
        // shows the helmet was moved back rather than dropped or copied.
        h.player.method_5673(class_1304.HEAD, stack("minecraft:iron_helmet"));
        String out = run("tick 20");
        assertTrue(out.contains("actionbar: Locked: research Armour first"), out);
        assertTrue(h.player.method_6118(class_1304.HEAD).method_7960());
        assertEquals(1, count("minecraft:iron_helmet"));
    }

    @Test
    void aDamageTaskCountsTheDamageDealt() {
        class_3218 w = h.server.method_30002();
        // A villager is spawned so that each "attack minecraft:villager" line has a target.
        w.method_8649(new class_1646(w));
        // The task sums damage over attacks, so two attacks must stay short of it and the third
        // must finish it.
        assertFalse(run("attack minecraft:villager", "attack minecraft:villager").contains("Task done"));
        String out = run("attack minecraft:villager");
        assertTrue(out.contains("actionbar: Task done: Fighter"), out);
    }

    /** Summed and biggest-single-hit tasks over the damage the player takes. */
    @Test
    void receiveDamageTasksCountTheDamageTaken() {
        // Two hits of 2 sum to 4, under Tough's 5. The further 2.5 takes the sum to 6.5.
        assertFalse(run("hurt 2", "hurt 2").contains("Task done"));
        String out = run("hurt 2.5");
        assertTrue(out.contains("actionbar: Task done: Tough") && out.contains("actionbar: Task done: Hardy"), out);
    }

    /** KeyboardHandlerMixin's handler, called at the end of keyPress as the injection would, after the key pressed the binding. */
    @Test
    void thePortableStationKeyOpensItInTheWorld() {
        // The screen only shows after a tick. The cast chain then reads the menu of the current
        // screen, which must report isPortable.
        run("close", "key p");
        Keys.onKey(class_3675.keyCode("p"), 0, GLFW.GLFW_PRESS);
        assertTrue(run("tick", "screen").startsWith("screen: ResearchScreen"));
        assertTrue(((ResearchMenu) ((class_465<?>) class_310.method_1551().field_1755).method_17577()).isPortable());
        run("close");
    }

    /** GuiGraphicsMixin's handler, called after an item's decorations as the injection would: the padlock on a locked item only. */
    @Test
    void aLockedItemShowsItsPadlock() {
        // Both stacks are drawn at (30, 40). Only the diamond, locked by the gems node, draws the
        // lock text: one entry at (37, 38), 7 right and 2 up, in opaque white. The stick draws
        // nothing.
        for (String id : List.of("minecraft:diamond", "minecraft:stick")) {
            class_332 g = new class_332();
            LockDecorator.render(g, stack(id), 30, 40);
            assertEquals(id.equals("minecraft:diamond") ? List.of(new class_332.DrawnText("<cyanotype:item_lock>", 37, 38, 0xFFFFFFFF)) : List.of(), g.texts, id);
        }
    }

    /** What the pickup, toss and loot mixins ask, with what they pass. */
    @Test
    void pickupTossAndLootAreRefusedForARestrictedItemOnly() {
        class_1799 gem = stack("minecraft:diamond"), stick = stack("minecraft:stick");
        assertTrue(RestrictionEvents.pickupBlocked(h.player, gem));
        assertFalse(RestrictionEvents.pickupBlocked(h.player, stick));
        // A refused toss gives the stack back.
        int gems = count("minecraft:diamond");
        // True means the toss was refused. The count rises by one over the value read before the
        // call.
        assertTrue(RestrictionEvents.onToss(h.player, gem));
        assertEquals(gems + 1, count("minecraft:diamond"));
        assertFalse(RestrictionEvents.onToss(h.player, stick));
        // Between the death-drop brackets, the drops of the entity the player killed.
        class_3218 w = h.server.method_30002();
        class_1646 victim = new class_1646(w), other = new class_1646(w);
        // begin arms the filter for one killed entity and player until end is called.
        LootFilter.begin(victim, h.player);
        assertTrue(LootFilter.blocks(victim, gem));
        assertFalse(LootFilter.blocks(victim, stick));
        // Another entity's drop passes even inside the bracket, so the filter is tied to the
        // entity given to begin.
        assertFalse(LootFilter.blocks(other, gem));
        LootFilter.end();
        // After end the victim's locked drop passes as well.
        assertFalse(LootFilter.blocks(victim, gem));
    }

    /** The furnace mixin's handler, called at the head of each furnace tick as the injection would. */
    @Test
    void aFurnaceRunsOnlyForAnOwnerWithTheRecipe() throws Exception {
        class_3218 w = h.server.method_30002();
        // Adds a recipe of type class_3956.field_17546 that turns oak_log into charcoal, so the
        // furnaces have something to make.
        h.server.method_3772().add(new class_8786<>(class_2960.method_60654("charcoal"), new class_1860.Simple(class_3956.field_17546,
                List.of(stack("minecraft:oak_log").method_7909()), stack("minecraft:charcoal"))));
        class_2338 mine = new class_2338(3, 64, 0), theirs = new class_2338(4, 64, 0);
        // Completing smelt for Dev is what gives the owner of the first furnace the charcoal
        // recipe; the second furnace's owner has done no research.
        run("/cyanotype complete Dev hooks smelt", "place minecraft:furnace 3 64 0", "place minecraft:furnace 4 64 0");
        FurnaceOwners.get(h.server).set(w, mine, h.player.method_5667());
        FurnaceOwners.get(h.server).set(w, theirs, UUID.randomUUID());
        // getDeclaredMethod with setAccessible reaches the handler though it is not public.
        // Invoking it with a null target shows it is static.
        Method gate = AbstractFurnaceBlockEntityMixin.class.getDeclaredMethod("cyanotype$gate",
                class_1937.class, class_2338.class, class_2680.class, class_2609.class, CallbackInfo.class);
        gate.setAccessible(true);
        for (class_2338 p : List.of(mine, theirs)) {
            class_2609 f = (class_2609) w.method_8321(p);
            f.method_5447(0, stack("minecraft:oak_log"));
            // Each of the 200 ticks gets a fresh cancellable CallbackInfo. The furnace's own tick,
            // method_31651, runs only when the gate did not cancel, which is how a cancellable
            // head injection behaves.
            for (int i = 0; i < 200; i++) {
                CallbackInfo ci = new CallbackInfo("serverTick", true);
                gate.invoke(null, w, p, w.method_8320(p), f, ci);
                if (!ci.isCancelled()) class_2609.method_31651(w, p, w.method_8320(p), f);
            }
        }
        // Output slot 2 of the owner's furnace holds charcoal, while the other furnace's output
        // slot stays empty.
        assertEquals(stack("minecraft:charcoal").method_7909(), ((class_2609) w.method_8321(mine)).method_5438(2).method_7909());
        assertTrue(((class_2609) w.method_8321(theirs)).method_5438(2).method_7960());
    }
}
