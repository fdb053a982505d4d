package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.api.CyanotypeCapabilities;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1074;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3727;

import org.junit.jupiter.api.Test;

import standin.Host;
import team.reborn.energy.api.EnergyStorage;

/** Barrier gates and the research station as a machine, on the Fabric start. */
class GatesAndMachineTest extends GameConsole {
    private static final class_2338 AT = new class_2338(2, 64, 0);
    /** A tree whose auto-completing node wants 10 iron fed, 1000 mB water, 50 mana and 500 FE, and puts 3 diamonds out. */
    private static final String LAB = "{id:\"lab\",input:\"minecraft:book\",nodes:[{id:\"a\",x:0,y:0,auto_complete:1b,reward_to_buffer:1b,"
            + "tasks:[{type:\"feed_item\",args:[\"minecraft:iron_ingot\",\"10\"]},{type:\"fluid\",args:[\"minecraft:water\",\"1000\"]},"
            + "{type:\"source\",args:[\"mana\",\"50\"]},{type:\"energy\",args:[\"500\"]}],rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]}]}]}";

    private void start(String settings) throws Exception {
        // The settings and the lab tree are written before start, so they are read when the world
        // loads.
        start(4, "settings.snbt", settings, "trees/lab.snbt", LAB);
    }

    /** Whether the entity may walk through the gate at 1 64 1 (its collision shape is empty). */
    private static boolean passes(Host h, class_1297 e) {
        var w = h.server.method_30002();
        class_2338 pos = new class_2338(1, 64, 1);
        return w.method_8320(pos).getCollisionShape(w, pos, new class_3727(e)).isEmpty();
    }

    /** Whether the entity can aim at the gate at 1 64 1 (its outline shape is full). */
    private static boolean targets(Host h, class_1297 e) {
        var w = h.server.method_30002();
        class_2338 pos = new class_2338(1, 64, 1);
        return !w.method_8320(pos).getOutlineShape(w, pos, new class_3727(e)).isEmpty();
    }

    @Test
    void gatesLetPassWhomTheyShouldAndOperatorsRenameThem() throws Exception {
        start("{}");
        class_1646 mob = new class_1646(h.server.method_30002());
        run("place cyanotype:barrier_gate 1 64 1", "/cyanotype barrier set 1 64 1 vault");
        assertFalse(passes(h, h.player));
        assertFalse(passes(h, mob));
        h.player.creative = true;
        assertTrue(passes(h, h.player));
        // A creative player passes through the closed gate but can still aim at it.
        assertTrue(targets(h, h.player));
        h.player.creative = false;
        run("/cyanotype barrier open @s vault", "/cyanotype barrier set 1 64 1 vault true");
        assertTrue(passes(h, h.player));
        // Once the gate is open for the player, its outline is empty for them, so they can no
        // longer aim at it.
        assertFalse(targets(h, h.player));
        assertTrue(passes(h, mob));
        // With the mob flag on, the mob passes but can still aim at the gate.
        assertTrue(targets(h, mob));
        // A custom-named name tag sets the id (class_1802.field_8448, which the code uses); the player's open barrier no longer fits.
        has(run("give minecraft:name_tag", "name Vault Door!", "use 1 64 1"),
                "actionbar: " + class_1074.method_4662("message.cyanotype.barrier_id", "vault_door_"));
        assertFalse(passes(h, h.player));
        // Sneaking with an empty hand shows the id and the mob flag.
        String info = "actionbar: " + class_1074.method_4662("message.cyanotype.barrier_info", "vault_door_", class_1074.method_4662("gui.cyanotype.on"));
        has(run("hold 1", "sneak on", "use 1 64 1"), info);
        // Without operator rights (and outside creative) a player changes nothing.
        h.server.setOp("Dev", 0);
        // Without operator rights and outside creative, the use changes nothing and prints
        // nothing.
        assertEquals("", run("hold 0", "sneak off", "name other", "use 1 64 1").strip());
        h.server.setOp("Dev", 4);
        run("/cyanotype barrier open @s vault_door_");
        assertTrue(passes(h, h.player));
    }

    @Test
    void stationTakesWhatItsTasksWantAndResearchesByItselfForItsOwner() throws Exception {
        start("{buffer_fe:1000,buffer_mb:1000,buffer_src:60}");
        var w = h.server.method_30002();
        run("place cyanotype:research_station 2 64 0", "give minecraft:water_bucket 2", "use 2 64 0");
        ResearchStationBE be = (ResearchStationBE) w.method_8321(AT);
        // One bucket fills the 1000 mB buffer and comes back empty; the second finds no room and stays full.
        assertEquals(1000, be.fluids.amountMatching("minecraft:water"));
        assertEquals("[1 minecraft:water_bucket, 1 minecraft:bucket]", h.player.method_31548().field_7547.subList(0, 2).toString());
        run("use 2 64 0");
        // The buffer is already full at 1000 mB, so the second bucket stays full.
        assertEquals("[1 minecraft:water_bucket, 1 minecraft:bucket]", h.player.method_31548().field_7547.subList(0, 2).toString());
        // Transports: the feed takes only the 10 iron the task still wants, and nothing nobody wants.
        var items = ItemStorage.SIDED.find(w, AT, class_2350.UP);
        try (Transaction tx = Transaction.openOuter()) {
            // Only 10 of the 64 iron are taken, because the feed task wants exactly 10.
            assertEquals(10, items.insert(ItemVariant.of(new class_1799(class_1802.field_8620)), 64, tx));
            assertEquals(0, items.insert(ItemVariant.of(new class_1799(class_1802.field_8606)), 64, tx));
            tx.commit();
        }
        var sources = CyanotypeCapabilities.SOURCE_HANDLER.find(w, AT, class_2350.NORTH);
        // The 100 offered is capped at the 60 of buffer_src. A source no task uses, lava here, is
        // refused entirely.
        assertEquals(60, sources.receive("mana", 100, false));
        assertEquals(0, sources.receive("lava", 100, false));
        // Energy through Team Reborn Energy's lookup: an aborted transaction gives it back.
        var energy = EnergyStorage.SIDED.find(w, AT, class_2350.DOWN);
        try (Transaction tx = Transaction.openOuter()) {
            // The offer of 5000 is capped at the 1000 of buffer_fe. Since the transaction is never
            // committed, the amount below is still 0.
            assertEquals(1000, energy.insert(5000, tx));
        }
        assertEquals(0, energy.getAmount());
        try (Transaction tx = Transaction.openOuter()) {
            energy.insert(5000, tx);
            tx.commit();
        }
        assertEquals(1000, energy.getAmount());
        // The owner opens the station and shift-clicks the book in; the slot stays locked while the tree reveals.
        run("give minecraft:book", "hold 2", "use 2 64 0");
        h.player.field_7512.method_7593(30, 0, class_1713.QUICK_MOVE, h.player);
        // Picking from slot 0 brings nothing to the cursor while the tree reveals, because the
        // input stays locked.
        h.player.field_7512.method_7593(0, 0, class_1713.PICKUP, h.player);
        assertTrue(h.player.field_7512.method_34255().method_7960());
        assertEquals("1 minecraft:book", be.getInventory().method_5438(0).toString());
        has(run("tick 20"), "actionbar: " + class_1074.method_4662("message.cyanotype.auto_completed", 1));
        assertEquals("3 minecraft:diamond", be.out.getStackInSlot(0).toString());
        // The research used up all 1000 mB of water, leaves 60-50=10 mana, and leaves 1000-500=500
        // FE.
        assertEquals(0, be.fluids.total());
        assertEquals(10, be.sources.get("mana"));
        assertEquals(500, energy.getAmount());
        // The output is taken out through the transport face; the done node wants no more iron.
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(3, items.extract(ItemVariant.of(be.out.getStackInSlot(0)), 64, tx));
            // The completed node asks for no more iron, so nothing is taken.
            assertEquals(0, items.insert(ItemVariant.of(new class_1799(class_1802.field_8620)), 64, tx));
            tx.commit();
        }
        assertTrue(be.out.getStackInSlot(0).method_7960());
        run("tick 20");
        // Once the reveal ticks have passed, the book can be picked up again.
        h.player.field_7512.method_7593(0, 0, class_1713.PICKUP, h.player);
        assertEquals("1 minecraft:book", h.player.field_7512.method_34255().toString());
    }

    @Test
    void bucketsFillTheStationOnlyWhileTheSettingIsOn() throws Exception {
        start("{buffer_mb:4000,bucket_fill:0b}");
        run("place cyanotype:research_station 2 64 0", "give minecraft:water_bucket", "hold 0", "use 2 64 0");
        // With bucket_fill off the bucket stays full and the station opens its menu instead.
        assertEquals("1 minecraft:water_bucket", h.player.method_31548().method_5438(0).toString());
        assertTrue(h.player.field_7512 instanceof ResearchMenu);
        // The Preferences popup's "Fill from buckets" toggle turns it on.
        run("close", "/cyanotype dev");
        // The other lab values are sent unchanged, and only bucket fill changes to true. Dev mode
        // was switched on just before, because the server refuses this payload without it.
        Platform.sendToServer(new Payloads.SetLab(ServerSettings.labXpNode, ServerSettings.labXpTree, true, ServerSettings.scanRadius));
        run("tick 2", "use 2 64 0");
        assertEquals("1 minecraft:bucket", h.player.method_31548().method_5438(0).toString());
    }

    @Test
    void bookModePutsAVirtualInputThatNeverLeavesTheMenu() throws Exception {
        start("{quest_book_mode:1b}");
        run("place cyanotype:research_station 2 64 0", "give minecraft:book", "hold 1", "use 2 64 0");
        ResearchStationBE be = (ResearchStationBE) h.server.method_30002().method_8321(AT);
        ResearchMenu menu = (ResearchMenu) h.player.field_7512;
        // Outside dev mode nothing physical goes in.
        menu.method_7593(28, 0, class_1713.QUICK_MOVE, h.player);
        assertTrue(menu.getInput().method_7960());
        ServerPlayNetworking.receive(h.player, new Payloads.SelectTree("lab"));
        assertTrue(ResearchMenu.isVirtual(menu.getInput()));
        assertEquals("lab", be.treeId);
        assertTrue(be.getInventory().method_5438(0).method_7960());
        run("tick 40");
        menu.method_7593(0, 0, class_1713.PICKUP, h.player);
        // The virtual input cannot be picked up onto the cursor.
        assertTrue(menu.method_34255().method_7960());
        run("close");
        // Closing the menu clears the virtual input.
        assertTrue(menu.getInput().method_7960());
        // The player still has exactly the one book, so the virtual input never became a real
        // item.
        assertEquals(1, h.player.method_31548().field_7547.stream().filter(s -> s.method_31574(class_1802.field_8529)).count());
    }
}
