/*
 * Tests the parts of the mod that other mods and pack makers use on the Fabric start: the API
 * queries, forced completion, the veto on research attempts, the events fired as progress changes,
 * function files, per-player translations and the migration of an install under the old mod id.
 * The static block registers the listeners once for the whole JVM, and each listener acts only
 * while `on` is true, which `start` sets and `off` clears after every test. The listeners append
 * one line per event to `heard`, and the tests compare that list, in order, with the events they
 * expect.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.api.CyanotypeApi;
import com.ixrorex.cyanotype.api.CyanotypeEvents;
import com.ixrorex.cyanotype.api.ResearchAttemptEvent;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.event.NodeActiveChangedEvent;
import com.ixrorex.cyanotype.event.ResearchCompletedEvent;
import com.ixrorex.cyanotype.event.ResearchFunctionEvent;
import com.ixrorex.cyanotype.event.ResearchRegistrationEvent;
import com.ixrorex.cyanotype.event.TreeCompletedEvent;
import com.ixrorex.cyanotype.network.Payloads;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_1267;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8791;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.fabric.FabricExample;

/** What other mods and pack makers hook into, on the Fabric start: the API and its events, functions, translations; and an old install migrated. */
class ApiTest extends GameConsole {
    /** What the listeners heard while a test ran ("kind tree/node player"). */
    private static final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the listeners read it on whatever thread fires the event, while the test
     * thread writes it.
     */
    private static volatile boolean on;

    static {
        // Listeners stay for the JVM, so they only act while a test of this class runs.
        CyanotypeEvents.listen(ResearchRegistrationEvent.class, e -> {
            // While on, every registration pass adds the tree "addon", so the first test can find
            // it beside "api".
            if (on) e.register(parse("{id:\"addon\",input:\"minecraft:stick\",nodes:[{id:\"x\",x:0,y:0}]}"));
        });
        CyanotypeEvents.listen(ResearchAttemptEvent.class, e -> {
            // Denies only node "v", so in the first test "a" researches normally and "v" is
            // refused with this message key.
            if (on && e.getNode().id.equals("v")) e.deny("message.api_test.not_yet");
        });
        // The last field is whether this completion was the first one in the world.
        CyanotypeEvents.listen(ResearchCompletedEvent.class, e -> hear("done " + e.getTreeId() + "/" + e.getNodeId() + " " + e.isFirstInWorld(), e.getPlayer()));
        // Fires only when a node's active state changes, so the second test hears no "active" line
        // when the node first completes.
        CyanotypeEvents.listen(NodeActiveChangedEvent.class, e -> hear("active " + e.getTreeId() + "/" + e.getNodeId() + " " + e.isActive(), e.getPlayer()));
        CyanotypeEvents.listen(TreeCompletedEvent.class, e -> hear("tree " + e.getTreeId(), e.getPlayer()));
        // Fires once for each function run, and again for each `event` statement inside a function
        // file, which shows up as the id "fx_done".
        CyanotypeEvents.listen(ResearchFunctionEvent.class, e -> hear("fn " + e.getFunctionId() + " " + e.getTreeId() + "/" + e.getNodeId()
                + " " + e.isFirstInWorld(), e.getPlayer()));
    }

    private static void hear(String what, class_3222 p) {
        // Tags each line with the player's profile name, so "done api/a true Dev" means Dev made
        // the first completion in the world.
        if (on) heard.add(what + " " + p.method_7334().getName());
    }

    private static net.minecraft.class_2487 parse(String snbt) {
        try {
            // Parses the SNBT text into a compound tag; any parse failure becomes an unchecked
            // exception so the lambdas above need no try block.
            return class_2522.method_10718(snbt);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts on a world whose tree "api" is this one, after the other files (config/cyanotype paths and contents). */
    private void start(String tree, String... files) throws Exception {
        // The tree is written as trees/api.snbt before the game starts, so it is loaded with the
        // other files.
        write("trees/api.snbt", tree);
        // Clearing the list before turning listening on keeps lines from an earlier test out of
        // this one.
        heard.clear();
        on = true;
        start(4, files);
    }

    @AfterEach
    void off() {
        // Without this, the listeners would keep recording and vetoing during other test classes
        // in the same JVM.
        on = false;
    }

    @Test
    void otherModsQueryCompleteAndVetoResearchAndHearItsEvents() throws Exception {
        start("{id:\"api\",input:\"minecraft:book\",nodes:[{id:\"a\",x:0,y:0},{id:\"v\",x:40,y:0}]}");
        // "addon" is listed only because the registration listener above added it while `on` was
        // true.
        assertTrue(CyanotypeApi.treeIds().containsAll(List.of("api", "addon")));
        assertEquals("addon", CyanotypeApi.treeTag("addon").orElseThrow().method_10558("id"));
        // A veto stops research at the station and shows its reason.
        run("place cyanotype:research_station 2 64 0", "give minecraft:book", "use 2 64 0");
        // Slot 0 of the open menu is the station's input slot, so the stack goes straight into the
        // input before the research requests below arrive.
        h.player.field_7512.method_7611(0).method_7673(new class_1799(class_1802.field_8529));
        // Both requests arrive as if the client had sent them: "a" passes, "v" reaches the veto
        // listener.
        ServerPlayNetworking.receive(h.player, new Payloads.Research("api", "a"));
        ServerPlayNetworking.receive(h.player, new Payloads.Research("api", "v"));
        String out = run("tick 1");
        // The denial key comes back to the player on the action bar, translated.
        has(out, "actionbar: " + class_1074.method_4662("message.api_test.not_yet"));
        assertTrue(CyanotypeApi.isNodeDone(h.player, "api", "a"));
        assertFalse(CyanotypeApi.isNodeDone(h.player, "api", "v"));
        // completeNode is a forced completion: no veto, once only.
        assertTrue(CyanotypeApi.completeNode(h.player, "api", "v"));
        // A second call returns false because the node is already done, and an unknown node id
        // also returns false.
        assertFalse(CyanotypeApi.completeNode(h.player, "api", "v"));
        assertFalse(CyanotypeApi.completeNode(h.player, "api", "nope"));
        assertEquals(java.util.Set.of("a", "v"), CyanotypeApi.doneNodes(h.player, "api"));
        // The stage name is built from the tree and node ids: tree "api", node "v" gives
        // "cyanotype_api_v".
        assertEquals("cyanotype_api_v", CyanotypeApi.stageOf("api", "v"));
        // With no team, the player's team is just their own UUID.
        assertEquals(java.util.Set.of(h.player.method_5667()), CyanotypeApi.teamMembers(h.player));
        assertTrue(CyanotypeApi.isTreeComplete(h.player, "api"));
        // Both nodes were first in the world, and the tree event follows only once its last node
        // is done.
        assertEquals(List.of("done api/a true Dev", "done api/v true Dev", "tree api Dev"), heard);
    }

    @Test
    void aDoneNodeTheDifficultySwitchesOffLosesItsStageAndIsHeardChanging() throws Exception {
        // The difficulty is reconciled on each player's poll, once every 20 ticks.
        start("{id:\"api\",input:\"minecraft:book\",nodes:[{id:\"h\",x:0,y:0,difficulties:8}]}");
        // With HARD set, the node's difficulty setting lets it count as active.
        h.server.method_30002().difficulty = class_1267.HARD;
        // "tick 21" lets a full 20-tick poll pass after the completion, so the stage has been
        // reconciled before it is checked.
        run("tick 2", "/cyanotype complete Dev api h", "tick 21");
        assertTrue(has(h, "cyanotype_api_h"));
        // On the other difficulty the node still counts as done but loses its stage at the next
        // poll.
        h.server.method_30002().difficulty = class_1267.field_5802;
        run("tick 21");
        assertFalse(has(h, "cyanotype_api_h"));
        h.server.method_30002().difficulty = class_1267.HARD;
        run("tick 21");
        assertTrue(has(h, "cyanotype_api_h"));
        // Completing the node fires no "active" event; only the later switches off and back on do.
        assertEquals(List.of("done api/h true Dev", "tree api Dev", "active api/h false Dev", "active api/h true Dev"), heard);
    }

    private static boolean has(Host h, String stage) {
        return ProgressData.get(h.server).stages(h.player.method_5667()).contains(stage);
    }

    @Test
    void aFunctionRunsEveryStatementAndStopsAtOnceAfterTheFirstClaim() throws Exception {
        // Node "n" runs fx on every claim, while node "w" passes "world" and runs fx only on the
        // first claim in the world; "bogus line" is skipped, because the statements after it still
        // take effect.
        start("{id:\"api\",input:\"minecraft:book\",nodes:[{id:\"n\",x:0,y:0,rewards:[{type:\"function\",args:[\"fx\",\"\"]}]},"
                + "{id:\"w\",x:40,y:0,rewards:[{type:\"function\",args:[\"fx\",\"world\"]}]}]}",
                "functions/fx.cyan", "actionbar &aReady %player%\nbroadcast %player% did %tree%/%node%\nxp 3\nxp 20P\n"
                        + "effect minecraft:speed 5 1\nbogus line\ncmd /cyanotype stage add %player% ran_%node%\nevent fx_done\nonce\n"
                        + "give minecraft:stick 2\n");
        // A second player, who receives the broadcast and later makes the repeat claims.
        class_3222 alex = h.server.method_3760().connect(new GameProfile(UUID.randomUUID(), "Alex"));
        String out = run("/cyanotype complete Dev api n");
        has(out, "actionbar: \u00a7aReady Dev");
        has(out, "chat: Dev did api/n");
        assertTrue(alex.messages.contains("chat: Dev did api/n"), alex.messages::toString);
        assertEquals(4, h.player.field_7520);
        assertEquals(20, h.player.totalExperience);
        var speed = h.player.method_6112(class_7923.field_41174.method_55841(class_2960.method_60655("minecraft", "speed")).get());
        // Five seconds is 100 ticks, and one tick has already passed, leaving 99.
        assertEquals(100 - 1, speed.method_5584()); // 5 s, less the tick after the line
        assertEquals(1, speed.method_5578());
        has(run("/cyanotype stage list Dev"), "ran_n");
        // Dev's first claim reaches the give statement after "once", so Dev gets 2 sticks.
        assertEquals(2, count("minecraft:stick"));
        // A later claim of the node stops at "once"; a world-first-only function runs for the first claim alone.
        run("/cyanotype complete Alex api n");
        // Alex's repeat claim stops at "once", so the give never runs, though the stage command
        // before it did.
        assertEquals(0, count(alex, "minecraft:stick"));
        run("/cyanotype complete Alex api w", "/cyanotype complete Dev api w");
        // Alex made the first claim of "w" and Dev's later claim runs nothing, so Dev's 2 sticks
        // stay unchanged.
        assertEquals(2, count("minecraft:stick"));
        has(run("/cyanotype stage list Alex"), "ran_n");
        assertEquals(List.of("fn fx api/n true Dev", "fn fx_done api/n true Dev", "fn fx api/n false Alex", "fn fx_done api/n false Alex",
                "fn fx api/w true Alex", "fn fx_done api/w true Alex"), heard.stream().filter(s -> s.startsWith("fn")).toList());
    }

    @Test
    void textsFollowEachPlayersLanguageThenTheFallbackLocale() throws Exception {
        // The German file overrides the key that the tree's first reward message text is stored
        // under.
        start("{id:\"api\",input:\"minecraft:book\",nodes:[{id:\"n\",title:\"Gold\",x:0,y:0,rewards:[{type:\"message\",args:[\"Hello\"]}]}]}",
                "lang/de_de.json", "{\"node.api.n.reward.0.0\":\"Hallo\"}");
        class_3222 alex = h.server.method_3760().connect(new GameProfile(UUID.randomUUID(), "Alex"));
        // The mixed-case locale still matches de_de.json, while Alex's fr_fr has no file and falls
        // back to the tree's own "Hello".
        h.player.clientOptions = new class_8791("de_DE");
        alex.clientOptions = new class_8791("fr_fr");
        has(run("/cyanotype complete Dev api n", "/cyanotype complete Alex api n"), "chat: Hallo");
        assertTrue(alex.messages.contains("chat: Hello"), alex.messages::toString);
        // The tree's own text went to the English file when it loaded.
        has(file("lang/en_us.json"), "\"node.api.n.reward.0.0\": \"Hello\"");
        // An operator in dev mode sets the fallback locale from the preferences screen.
        run("/cyanotype dev");
        // The locale is sent in mixed case and stored as "de_de", as the settings file check
        // shows.
        ServerPlayNetworking.receive(h.player, new Payloads.SetFallbackLocale("DE-de"));
        // After the reset Alex can claim the node again, and this time a language without its own
        // file uses the new fallback.
        run("/cyanotype reset Alex", "/cyanotype complete Alex api n");
        assertEquals("chat: Hallo", alex.messages.get(alex.messages.size() - 1));
        has(file("settings.snbt"), "fallback_locale: \"de_de\"");
    }

    @Test
    void anOldInstallsConfigAndWorldFilesTakeTheCyanotypeNames() throws Exception {
        start("{id:\"api\",input:\"minecraft:book\",nodes:[]}");
        run("/cyanotype stage add @s veteran");
        // Stopping saves the world, so the progress file exists to copy below.
        stop();
        // The same data under the old mod id, in a game folder that has no cyanotype config yet.
        Path old = dir.resolve("old"), data = Files.createDirectories(old.resolve("w1/data"));
        Files.createDirectories(old.resolve("config/aeroassembler/trees"));
        Files.writeString(old.resolve("config/aeroassembler/trees/mine.snbt"), "{id:\"mine\",input:\"minecraft:book\",nodes:[{id:\"a\",x:0,y:0}]}");
        Files.writeString(old.resolve("config/aeroassembler-client.toml"), "sound = false\n");
        // Copies the saved progress under the old name into the old world's data folder.
        Files.copy(dir.resolve("w1/data/cyanotype_progress.dat"), data.resolve("aeroassembler_progress.dat"));
        // The mod migrates its config once, as it loads: a new game, as ./run starts it.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), FabricExample.class.getName(), old.resolve("w1").toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin after the two commands ends the console's input, so the game can exit by
        // itself.
        try (var in = p.getOutputStream()) {
            in.write("/cyanotype tree list\n/cyanotype stage list Dev\n".getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is checked only after stdout has been read to its end, so the pipe cannot
        // fill up and block the child process.
        assertEquals(0, p.waitFor());
        // The tree from the old config folder is loaded under the new folder name.
        has(out, "mine  input=minecraft:book  nodes=1");
        has(out, "Dev: [veteran]");
        // After migration the old config folder and old file names are gone and the new names
        // exist.
        assertFalse(Files.exists(old.resolve("config/aeroassembler")));
        assertTrue(Files.exists(old.resolve("config/cyanotype-client.toml")));
        assertTrue(Files.exists(data.resolve("cyanotype_progress.dat")));
        assertFalse(Files.exists(data.resolve("aeroassembler_progress.dat")));
    }
}
