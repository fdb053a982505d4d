/*
 * Checks task crediting by driving a running game through GameConsole's start and run commands.
 * The first test builds a tree whose nodes hold kill, interaction, tame, fishing and trading
 * tasks, fires each one through console commands or direct ExtraTaskEvents calls, then compares
 * every task value in ClientData and ProgressData. The second test places research stations,
 * entities and stacks around one station and ticks the world, so the station's scans credit
 * near-item, near-entity and container tasks. Each test calls start() before any other command.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.event.ExtraTaskEvents;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_1533;
import net.minecraft.class_1536;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Tasks the game's events credit, and the tasks a research station scans for, on the Fabric start. */
class TasksTest extends GameConsole {

    /** Starts on a world whose tree "t" (input: a book) has a done root "start" and these nodes after it. */
    private void start(String nodes) throws Exception {
        // The nodes text is spliced into the node list after start, so it must be comma-separated
        // node objects with no trailing comma.
        start(4, "trees/t.snbt", "{id:\"t\",title:\"T\",input:\"minecraft:book\","
                + "nodes:[{id:\"start\",title:\"Start\",x:0,y:0}," + nodes + "]}");
        // Completing the root as Dev gives each test node a done parent; progress keys then read
        // t|node|index.
        run("/cyanotype complete Dev t start");
    }

    /**
     * Builds the exact actionbar text with the same translation key the game uses, so has() can
     * match the console output literally.
     */
    private static String done(String title) {
        return "actionbar: " + class_1074.method_4662("message.cyanotype.task_done", title);
    }

    /**
     * Looks up the item under minecraft:<item>, so stack("diamond", 5) gives five of
     * minecraft:diamond.
     */
    private static class_1799 stack(String item, int count) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", item)), count);
    }

    /**
     * Returns the first match in entities() order and throws if there is none; with several of one
     * type, which one comes first depends on that order.
     */
    private static <T extends class_1297> T spawned(Host h, Class<T> type) {
        return h.server.method_30002().entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void gameEventsCreditTheirTasksStoreAndSyncTheProgressAndTellWhenDone() throws Exception {
        // Task indexes follow list order: hunt 0..1, hands 0..3 and wild 0..5, matching the keys
        // array at the end.
        start("{id:\"hunt\",title:\"Hunt\",x:40,y:0,tasks:[{type:\"kill\",args:[\"minecraft:villager\",\"2\"]},"
                + "{type:\"adv_kill\",args:[\"minecraft:wolf\",\"1\",\"minecraft:diamond_pickaxe\",\"\",\"minecraft:overworld\",\"\"]}]},"
                + "{id:\"hands\",title:\"Hands\",x:80,y:0,tasks:[{type:\"interact_entity\",args:[\"minecraft:villager\",\"1\",\"main\",\"\"]},"
                + "{type:\"use_block\",args:[\"minecraft:crafting_table\",\"1\",\"\"]},{type:\"use_item\",args:[\"minecraft:compass\",\"1\"]},"
                + "{type:\"break_block\",args:[\"minecraft:stone\",\"2\",\"minecraft:diamond_pickaxe\"]}]},"
                + "{id:\"wild\",title:\"Wild\",x:120,y:0,tasks:[{type:\"tame\",args:[\"minecraft:wolf\",\"1\"]},"
                + "{type:\"fishing\",args:[\"minecraft:string\",\"3\"]},{type:\"trading\",args:[\"minecraft:villager\",\"1\"]},"
                + "{type:\"villager_trade\",args:[\"minecraft:emerald\",\"5\",\"false\"]},"
                + "{type:\"interact_entity\",args:[\"minecraft:villager\",\"1\",\"off\",\"\"]},{type:\"interact_entity\",args:[\"minecraft:villager\",\"2\",\"any\",\"\"]}]}");
        // The later hold 0 and hold 2 steps rely on the pickaxe, given first, sitting in slot 0.
        run("give minecraft:diamond_pickaxe", "give minecraft:compass", "spawn minecraft:villager 3 64 3",
                "spawn minecraft:villager 5 64 5", "spawn minecraft:villager 7 64 7", "spawn minecraft:wolf 2 64 2",
                "spawn minecraft:wolf 4 64 4", "place minecraft:crafting_table 1 64 3", "place minecraft:stone 1 64 4");
        // Kills by the player (AFTER_DEATH); the advanced kill wants the pickaxe in hand.
        String out = run("kill minecraft:villager", "kill minecraft:villager");
        // Two villager kills meet kill's count of 2; the message names the node, not the task.
        has(out, done("Hunt"));
        run("hold 2", "kill minecraft:wolf");
        // Slot 2 was never filled, so this wolf kill fails adv_kill's pickaxe argument and leaves
        // it at 0.
        assertEquals(0, ProgressData.get(h.server).taskValue(h.player.method_5667(), "t|hunt|1"));
        // With the pickaxe back in hand, the second wolf kill completes adv_kill.
        has(run("hold 0", "kill minecraft:wolf"), done("Hunt"));
        // Right-clicks on an entity, a block and in the air (UseEntityCallback, UseBlockCallback, UseItemCallback);
        // the entity click passes the main hand, so the off hand counts too, but a task for any hand only once.
        run("interact minecraft:villager", "use 1 64 3", "hold 1", "use", "break 1 64 4", "place minecraft:stone 1 64 4", "hold 0");
        // Two breaks with the pickaxe reach break_block's count of 2.
        has(run("break 1 64 4", "place minecraft:stone 1 64 4", "break 1 64 4"), done("Hands"));
        // Taming, fishing and trading reach the tasks through the mixins, called as their injection points would.
        ExtraTaskEvents.onTame(h.player, class_1321.WOLF.create(h.server.method_30002()));
        class_1536 hook = new class_1536(h.player, h.server.method_30002());
        ExtraTaskEvents.onFished(hook.method_6947(), List.of(new class_1799(class_1802.field_8606, 2), class_1799.field_8037));
        ExtraTaskEvents.onFished(hook.method_6947(), List.of(stack("string", 3)));
        class_1646 villager = spawned(h, class_1646.class);
        villager.customer = h.player;
        // Each offer gives 3 emeralds, 6 over both calls, which the want table expects capped at
        // villager_trade's 5; trading needs one trade and stays at 1.
        ExtraTaskEvents.onTrade(villager.method_8257(), villager, new class_1914(new class_1799(class_1802.field_8687, 3)));
        ExtraTaskEvents.onTrade(villager.method_8257(), villager, new class_1914(new class_1799(class_1802.field_8687, 3)));
        run("tick 5");
        // Values stop at each task's count; wild|5 is 1 of 2 because the single interact counts
        // only once for an any-hand task.
        long[] want = {2, 1, 1, 1, 1, 2, 1, 3, 1, 5, 1, 1};
        String[] keys = {"hunt|0", "hunt|1", "hands|0", "hands|1", "hands|2", "hands|3", "wild|0", "wild|1", "wild|2", "wild|3", "wild|4", "wild|5"};
        for (int i = 0; i < keys.length; i++) {
            String[] k = keys[i].split("\\|");
            // ClientData takes tree, node and index separately, while ProgressData takes one
            // joined key per player.
            assertEquals(want[i], ClientData.taskValue("t", k[0], Integer.parseInt(k[1])), keys[i]);
            assertEquals(want[i], ProgressData.get(h.server).taskValue(h.player.method_5667(), "t|" + keys[i]), keys[i]);
        }
    }

    @Test
    void aStationScansForItemsTossedNearItEntitiesAroundItAndItemsInContainersWithinTheRadius() throws Exception {
        // Positions below are measured from the station at 2 64 0, the one that gets the book.
        start("{id:\"near\",title:\"Near\",x:40,y:0,tasks:[{type:\"near_item\",args:[\"minecraft:diamond\",\"3\",\"4\"]},"
                + "{type:\"near_entity\",args:[\"minecraft:villager\",\"2\",\"5\"]},"
                + "{type:\"container\",args:[\"minecraft:emerald\",\"3\",\"6\",\"keep\"]}]}");
        class_3218 w = h.server.method_30002();
        run("give minecraft:book", "place cyanotype:research_station 2 64 0", "use 2 64 0",
                "place cyanotype:research_station 6 64 0",
                "place cyanotype:research_station 5 64 3", "place cyanotype:research_station 9 64 0",
                "spawn minecraft:villager 3 64 2", "spawn minecraft:villager 9 64 9", "spawn minecraft:item_frame 2 65 3");
        h.player.field_7512.method_7611(0).method_7673(new class_1799(class_1802.field_8529));
        // Diamonds the player tossed, and some nobody tossed; one emerald each in two stations near it, in a frame; 9 in a station 7 blocks off.
        class_1542 tossed = new class_1542(w, 3, 64, 1, stack("diamond", 5));
        tossed.owner = h.player;
        w.method_8649(tossed);
        // An unowned stack lies even closer to the station than the tossed one.
        w.method_8649(new class_1542(w, 2, 64, 1, stack("diamond", 5)));
        ((ResearchStationBE) w.method_8321(new class_2338(6, 64, 0))).out.setStackInSlot(0, new class_1799(class_1802.field_8687));
        ((ResearchStationBE) w.method_8321(new class_2338(5, 64, 3))).out.setStackInSlot(0, new class_1799(class_1802.field_8687));
        ((ResearchStationBE) w.method_8321(new class_2338(9, 64, 0))).out.setStackInSlot(0, new class_1799(class_1802.field_8687, 9));
        spawned(h, class_1533.class).method_6935(new class_1799(class_1802.field_8687));
        String out = run("tick 25");
        // 5 tossed diamonds less the 3 that near_item needs leaves the 2 the test expects.
        assertEquals(2, tossed.method_6983().method_7947());
        assertEquals(3, ClientData.taskValue("t", "near", 0));
        // One villager lies within 5 blocks (at about 2.2), so near_entity reads 0 rather than 1.
        assertEquals(0, ClientData.taskValue("t", "near", 1));
        // Emeralds at about 4, 4.2 and 3.2 blocks count toward the total of 3; the 9 at 7 blocks
        // lie outside the radius of 6.
        assertEquals(3, ClientData.taskValue("t", "near", 2));
        // Two such entities remain, so the scan removes neither diamond entity.
        assertEquals(2, w.entities().stream().filter(e -> e instanceof class_1542).count());
        has(out, done("Near"));
        // A second villager, about 1.4 blocks off, brings two within the radius and meets
        // near_entity's count of 2.
        run("spawn minecraft:villager 1 64 1", "tick 20");
        assertEquals(2, ClientData.taskValue("t", "near", 1));
    }
}
