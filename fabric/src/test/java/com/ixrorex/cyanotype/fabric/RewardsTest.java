/*
 * Covers node rewards of each family through a running game. Each test builds a tree t with one
 * node per reward list and starts the game. It wraps ServerPlayNetworking.toClient so every
 * payload is recorded in sent and still passed on, and reloads. Most tests then complete n0 with
 * the complete command and read the inventory, chat, titles, sent payloads or player state. The
 * choice test instead researches n1 at a station with Research and ChooseRewards payloads, as a
 * client would send them. detach clears the hook after each test.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.network.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_161;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3956;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_8779;
import net.minecraft.class_8786;
import net.minecraft.class_9383;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Node rewards of each family, given by completing a node on the Fabric start. */
class RewardsTest extends GameConsole {
    /** What the server sent the (absent) client. */
    private final List<class_8710> sent = new ArrayList<>();

    /**
     * Starts on a world whose tree "t" has a node n0, n1, … per argument, each with those rewards and its texts inline;
     * files are config/cyanotype paths and contents. Loading rewrites the tree without its texts, and the reload reads
     * the tree as saved.
     */
    private void start(String[] nodes, String... files) throws Exception {
        // Node i is "n" + i at x = i, so two reward lists give n0 and n1.
        StringBuilder t = new StringBuilder("{id:\"t\",title:\"T\",input:\"minecraft:iron_pickaxe\",nodes:[");
        for (int i = 0; i < nodes.length; i++)
            t.append(i > 0 ? "," : "").append("{id:\"n").append(i).append("\",title:\"N\",x:").append(i).append(",y:0,rewards:[")
                    .append(nodes[i]).append("]}");
        // The tree file is written before start so the game loads it.
        write("trees/t.snbt", t.append("]}").toString());
        start(4, files);
        var toClient = ServerPlayNetworking.toClient;
        // The previous handler is captured before the swap and called from the new one, so
        // recording does not stop delivery.
        ServerPlayNetworking.toClient = (p, payload) -> { sent.add(payload); toClient.accept(p, payload); };
        run("/cyanotype reload");
    }

    @AfterEach
    void detach() {
        ServerPlayNetworking.toClient = null;
    }

    private static String reward(String type, String... args) {
        // reward("xp_points", "30") gives {type:"xp_points",args:["30"]}, and no args gives
        // args:[].
        return "{type:\"" + type + "\",args:[" + (args.length == 0 ? "" : "\"" + String.join("\",\"", args) + "\"") + "]}";
    }

    @Test
    void itemsComeInStacksAndExperiencePointsAdd() throws Exception {
        start(new String[] {reward("item", "minecraft:diamond", "100") + "," + reward("xp_points", "30")});
        run("/cyanotype complete Dev t n0");
        assertEquals(100, count("minecraft:diamond"));
        // 100 diamonds cannot fit one stack; the first slot holds 64.
        assertEquals(64, h.player.method_31548().field_7547.get(0).method_7947());
        assertEquals(30, h.player.totalExperience);
        assertEquals(3, h.player.field_7520);
    }

    @Test
    void messageToastAndTitleReachThePlayer() throws Exception {
        start(new String[] {reward("message", "Hello %player%, well done") + ","
                + reward("toast", "Found it", "A shiny gem", "minecraft:diamond") + "," + reward("title", "Hail %player%", "Miner")});
        // Loading has moved the message text out of the tree file.
        assertFalse(file("trees/t.snbt").contains("Hello"));
        String out = run("/cyanotype complete Dev t n0");
        // %player% is replaced by the player's name, Dev.
        has(out, "chat: Hello Dev, well done");
        has(out, "subtitle: Miner");
        has(out, "title: Hail Dev");
        // The toast prints nothing here, so it is found among the payloads sent.
        assertTrue(sent.contains(new Payloads.ShowToast("Found it", "A shiny gem", "minecraft:diamond")), sent::toString);
    }

    @Test
    void currencyAndBarriersAreSet() throws Exception {
        // The side barrier gets three rewards in order, ending with "close", and only vault is
        // left in the list.
        start(new String[] {reward("currency", "gold", "7") + "," + reward("open_barrier", "vault", "open") + ","
                + reward("open_barrier", "side", "") + "," + reward("open_barrier", "side", "close")},
                "currencies.snbt", "{currencies:[{id:\"gold\",name:\"Gold\"}]}");
        run("/cyanotype complete Dev t n0");
        has(run("/cyanotype currency get Dev gold"), "7");
        has(run("/cyanotype barrier list Dev"), "Dev: [vault]");
    }

    @Test
    void commandAndFunctionRun() throws Exception {
        // The command reward uses %node%, so the stage added is from_n0. The function file's '#'
        // line prints nothing; its msg line fills %player%, %tree% and %node%, and it gives 2
        // sticks.
        start(new String[] {reward("command", "/cyanotype stage add %player% from_%node%") + "," + reward("function", "hello", "")},
                "functions/hello.cyan", "# greets\nmsg Hi %player% from %tree%/%node%\ngive minecraft:stick 2\n");
        has(run("/cyanotype complete Dev t n0"), "chat: Hi Dev from t/n0");
        assertEquals(2, count("minecraft:stick"));
        has(run("/cyanotype stage list Dev"), "from_n0");
    }

    @Test
    void tableRollsWheelSpinsAndChoiceWaitsForThePick() throws Exception {
        // Weight 0.0 takes the bone out of the wheel and the coal out of the table. The wheel then
        // always gives 5 arrows and the table, in mode "one", 4 apples. Node n1 has an empty
        // choice before the real one.
        start(new String[] {reward("table", "loot") + ",{type:\"wheel\",args:[],options:[" + reward("item", "minecraft:bone", "1")
                .replace("]}", "],weight:0.0d}") + "," + reward("item", "minecraft:arrow", "5") + "]}",
                "{type:\"choice\",args:[],options:[]},{type:\"choice\",args:[],options:[" + reward("item", "minecraft:emerald", "1") + ","
                        + reward("item", "minecraft:feather", "5") + "]}"},
                "reward_tables.snbt", "{tables:[{id:\"loot\",mode:\"one\",entries:[{type:\"item\",args:[\"minecraft:apple\",\"4\"]},"
                        + "{type:\"item\",args:[\"minecraft:coal\",\"1\"],weight:0.0d}]}]}");
        run("/cyanotype complete Dev t n0");
        assertEquals(4, count("minecraft:apple"));
        assertEquals(0, count("minecraft:coal"));
        assertEquals(5, count("minecraft:arrow"));
        assertEquals(0, count("minecraft:bone"));
        // At the station with the tree's input in its slot, researching the choice node asks the client for a pick;
        // the empty choice before the real one takes none.
        run("give minecraft:iron_pickaxe", "place cyanotype:research_station 2 64 0", "use 2 64 0");
        h.player.field_7512.method_7611(0).method_7673(new class_1799(class_1802.field_8403));
        // The Research payload is received as if the client had sent it for n1.
        ServerPlayNetworking.receive(h.player, new Payloads.Research("t", "n1"));
        // The server asks for a pick and gives nothing yet, so no feathers arrive before the
        // answer.
        assertTrue(sent.contains(new Payloads.OpenChoices("t", List.of("n1"))), sent::toString);
        assertEquals(0, count("minecraft:feather"));
        // Index 1 picks the second option of the non-empty choice: 5 feathers, and no emerald.
        ServerPlayNetworking.receive(h.player, new Payloads.ChooseRewards("t", "n1", List.of(1)));
        assertEquals(5, count("minecraft:feather"));
        assertEquals(0, count("minecraft:emerald"));
    }

    @Test
    void effectAttributeSummonRecipeAdvancementAndLootTableTakeHold() throws Exception {
        class_2960 stone = class_2960.method_60655("minecraft", "story/mine_stone"), block = class_2960.method_60655("minecraft", "iron_block");
        // The loot_table reward names this table, which holds 5 of field_8606; those are the 5
        // bones counted at the end.
        class_9383.class_9385.TABLES.put(class_5321.method_29179(class_7924.field_50079, class_2960.method_60655("minecraft", "chests/test")),
                new class_52(List.of(new class_1799(class_1802.field_8606, 5))));
        start(new String[] {reward("effect", "minecraft:speed", "10", "1") + "," + reward("attribute", "minecraft:generic.max_health", "4", "add")
                + "," + reward("summon", "minecraft:villager", "2", "") + "," + reward("recipe", "minecraft:iron_block") + ","
                + reward("advancement", "minecraft:story/mine_stone") + "," + reward("loot_table", "minecraft:chests/test") + ","
                + reward("sound", "minecraft:entity.player.levelup")});
        // The advancement and the recipe are added after start but before the node is completed,
        // so both rewards can find them.
        h.server.method_3851().add(new class_8779(stone, new class_161(Optional.empty(), List.of("get_stone", "mine"))));
        h.server.method_3772().add(new class_8786<>(block, new class_1860.Simple(class_3956.field_17545,
                List.of(class_1802.field_8620), new class_1799(class_1802.field_8620))));
        run("/cyanotype complete Dev t n0");
        var speed = h.player.method_6112(class_7923.field_41174.method_55841(class_2960.method_60655("minecraft", "speed")).get());
        assertNotNull(speed);
        // The effect's third argument, 1, is what method_5578 reads back.
        assertEquals(1, speed.method_5578());
        // The attribute adds 4 to the base of 20, giving 24.
        assertEquals(24, h.player.method_45325(class_7923.field_41190.method_55841(class_2960.method_60655("minecraft", "generic.max_health")).get()));
        // The summon reward's count of 2 gives exactly two class_1646 entities in the world.
        assertEquals(2, h.server.method_30002().entities().stream().filter(e -> e instanceof class_1646).count());
        assertTrue(h.player.method_14253().method_22845(block));
        assertTrue(h.player.method_14236().method_12882(h.server.method_3851().method_12896(stone)).method_740());
        assertEquals(5, count("minecraft:bone"));
    }
}
