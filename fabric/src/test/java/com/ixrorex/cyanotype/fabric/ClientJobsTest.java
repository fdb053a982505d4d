package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.mixin.AbstractContainerScreenAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.fabric.FabricExample;

/**
 * The research station screen, driven from the Fabric start's console as a player does it: mouse and keys on the
 * screen, positions read from the `screen` dump (node icons and slots show as "[item id]", labels as their text).
 */
class ClientJobsTest {
    /** Nodes left of the input item (the canvas centre), where the side panel never covers them. */
    private static final String TREE = "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\",nodes:["
            + "{id:\"start\",title:\"Start\",icon:\"minecraft:coal\",x:-150,y:-25,cost:[{item:\"minecraft:coal\",count:2}],"
            + "rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]},{type:\"xp_levels\",args:[\"2\"]},{type:\"message\",args:[\"Well done\"]}]},"
            + "{id:\"deep\",title:\"Deep\",icon:\"minecraft:gold_ingot\",x:-150,y:30,cost:[{item:\"minecraft:gold_ingot\",count:5}]},"
            + "{id:\"lvl\",title:\"Level\",icon:\"minecraft:experience_bottle\",x:-100,y:30,parents:[\"start\"],xp_levels:1,"
            + "rewards:[{type:\"item\",args:[\"minecraft:arrow\",\"4\"]}]},"
            + "{id:\"pick\",title:\"Pick\",icon:\"minecraft:emerald\",x:-100,y:-25,rewards:[{type:\"choice\",args:[],options:["
            + "{type:\"item\",args:[\"minecraft:emerald\",\"1\"]},{type:\"item\",args:[\"minecraft:apple\",\"2\"]}]}]},"
            + "{id:\"chk\",title:\"Check\",icon:\"minecraft:book\",x:-50,y:-25,tasks:[{type:\"check\",args:[\"Did it\"]}],"
            + "rewards:[{type:\"item\",args:[\"minecraft:bread\",\"1\"]}]},"
            + "{id:\"sock\",title:\"Sock\",icon:\"minecraft:amethyst_shard\",x:-50,y:30,"
            + "tasks:[{type:\"socket\",args:[\"minecraft:amethyst_shard\",\"2\",\"manual\"]}]}]}";

    @TempDir
    Path dir;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private Host h;

    /** Starts on the world with the tree; files are config/cyanotype paths and contents. */
    private void start(String... files) throws Exception {
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        Files.writeString(dir.resolve("config/cyanotype/trees/mining.snbt"), TREE);
        for (int i = 0; i < files.length; i += 2) Files.writeString(dir.resolve("config/cyanotype/" + files[i]), files[i + 1]);
        h = FabricExample.start(dir.resolve("w1"), "Dev", 4, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        if (h != null) FabricExample.stop(h);
    }

    /** Runs the lines and returns what the player saw. */
    private String run(String... lines) {
        buf.reset();
        for (String l : lines) h.line(l);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void has(String out, String text) {
        assertTrue(out.contains(text), () -> "expected '" + text + "' in:\n" + out);
    }

    /** The "x y" a finger would press on the first drawn text of the screen dump: an item's icon, or a label's middle. */
    private String at(String text) {
        String out = run("screen");
        for (String l : out.split("\n")) {
            int c = l.indexOf(','), s = l.indexOf(' ', c);
            if (!l.startsWith("  ") || c < 0 || s < 0 || !l.substring(s + 1).equals(text)) continue;
            int x = Integer.parseInt(l.substring(2, c).trim()), y = Integer.parseInt(l.substring(c + 1, s));
            return text.startsWith("[") ? (x + 7) + " " + (y + 7) : (x + new class_327().method_1727(text) / 2) + " " + (y + 4);
        }
        throw new AssertionError("'" + text + "' not on the screen:\n" + out);
    }

    /** How many of the item the player carries. */
    private int count(String item) {
        return h.player.method_31548().field_7547.stream()
                .filter(s -> item.equals(class_7923.field_41178.method_10221(s.method_7909()).toString()))
                .mapToInt(class_1799::method_7947).sum();
    }

    /** Places and opens the station, puts the pickaxe from the inventory into its input slot and waits out the reveal. */
    private String openTree(String... gives) {
        for (String g : gives) run("give " + g);
        has(run("give minecraft:iron_pickaxe", "place cyanotype:research_station 2 64 0", "use 2 64 0", "screen"), "gui.cyanotype.insert");
        run("click " + at("[minecraft:iron_pickaxe]"));
        // The empty input slot draws nothing but its socket at the canvas centre, where the screen placed slot 0.
        class_465<?> s = (class_465<?>) class_310.method_1551().field_1755;
        class_1735 in = s.method_17577().method_7611(0);
        AbstractContainerScreenAccessor a = (AbstractContainerScreenAccessor) s;
        run("click " + (a.cyanotype$leftPos() + in.field_7873 + 8) + " " + (a.cyanotype$topPos() + in.field_7872 + 8));
        return run("tick 60", "screen");
    }

    /** Holds the left button on the spot until a research would have charged. */
    private String hold(String xy) {
        return run("press " + xy, "tick 25", "release " + xy, "tick");
    }

    @Test
    void theStationShowsTheTreeOnceItsInputIsIn() throws Exception {
        start();
        String out = openTree();
        has(out, "Mining  0/6");
        for (String icon : new String[] {"coal", "gold_ingot", "experience_bottle", "emerald", "book"}) has(out, "[minecraft:" + icon + "]");
        assertEquals(0, count("minecraft:iron_pickaxe"));
    }

    @Test
    void holdingAnAffordableNodeResearchesIt() throws Exception {
        start();
        openTree("minecraft:coal 5");
        String node = at("[minecraft:coal]");
        // A hold let go too early charges nothing.
        run("press " + node, "tick 5", "release " + node, "tick");
        assertEquals(5, count("minecraft:coal"));
        String out = hold(node);
        has(out, "chat: Well done");
        has(out, "actionbar: message.cyanotype.completed");
        assertEquals(3, count("minecraft:coal"));
        assertEquals(3, count("minecraft:diamond"));
        assertEquals(2, h.player.field_7520);
        out = run("tick", "screen");
        has(out, "Mining  1/6");
        has(out, "gui.cyanotype.status_done");
    }

    @Test
    void aNodeTheyCannotAffordIsRefused() throws Exception {
        start();
        openTree();
        String node = at("[minecraft:gold_ingot]");
        // The click pins the node's side panel, which slides in.
        has(run("click " + node, "tick 5", "screen"), "gui.cyanotype.missing_req");
        String out = hold(node) + run("screen");
        assertFalse(out.contains("completed"), out);
        has(out, "Mining  0/6");
    }

    @Test
    void aChoiceNodeGivesThePickedReward() throws Exception {
        start();
        openTree();
        hold(at("[minecraft:emerald]"));
        run("click " + at("2x item.minecraft.apple"));
        has(run("click " + at("gui.cyanotype.confirm_choice"), "tick"), "actionbar: message.cyanotype.completed");
        assertEquals(2, count("minecraft:apple"));
        assertEquals(0, count("minecraft:emerald"));
    }

    @Test
    void aCheckTaskIsTickedAndTheNodeThenResearches() throws Exception {
        start();
        openTree();
        String node = at("[minecraft:book]");
        has(run("click " + node, "tick 5", "screen"), "gui.cyanotype.missing_req");
        String out = run("click " + at("gui.cyanotype.check_click"), "tick", "screen");
        assertFalse(out.contains("gui.cyanotype.check_click"), out);
        has(out, "gui.cyanotype.status_click");
        hold(node);
        assertEquals(1, count("minecraft:bread"));
    }

    @Test
    void collectAllCompletesEveryReadyNodeAndAsksForTheChoice() throws Exception {
        start();
        openTree("minecraft:coal 5");
        String out = run("key c", "tick", "screen");
        has(out, "actionbar: message.cyanotype.collected");
        // start, then lvl paid with the levels start gave; the choice node waits in its popup.
        has(out, "Mining  2/6");
        has(out, "GUI.CYANOTYPE.CHOOSE_REWARD");
        assertEquals(4, count("minecraft:arrow"));
        assertEquals(1, h.player.field_7520);
    }

    @Test
    void aSocketIsFilledAndEmptied() throws Exception {
        start();
        openTree("minecraft:amethyst_shard 3");
        // The socket shows no icon while empty: it sits at (-50, 30) from the input item in the canvas centre.
        String[] in = at("[minecraft:iron_pickaxe]").split(" ");
        String socket = (Integer.parseInt(in[0]) + 1 - 50) + " " + (Integer.parseInt(in[1]) + 1 + 30);
        // Clicked empty-handed, it opens the inventory; that moves the canvas up.
        run("click " + socket, "tick 10");
        in = at("[minecraft:iron_pickaxe]").split(" ");
        socket = (Integer.parseInt(in[0]) + 1 - 50) + " " + (Integer.parseInt(in[1]) + 1 + 30);
        run("click " + at("[minecraft:amethyst_shard]"), "click " + socket, "tick");
        assertEquals(1, ((class_465<?>) class_310.method_1551().field_1755).method_17577().method_34255().method_7947());
        assertEquals(0, count("minecraft:amethyst_shard"));
        has(run("screen"), "[minecraft:amethyst_shard]");
        run("click " + socket, "tick");
        assertEquals(2, count("minecraft:amethyst_shard"));
    }

    @Test
    void searchFindsANodeAndPinsIt() throws Exception {
        start();
        openTree();
        String out = run("key f ctrl", "tick", "screen");
        has(out, "GUI.CYANOTYPE.SEARCH_TITLE");
        has(out, "Start");
        // The pin is the row's last button, under the Close button's right end.
        String[] close = at("gui.cyanotype.close").split(" "), row = at("Deep").split(" ");
        run("click " + (Integer.parseInt(close[0]) + 21) + " " + row[1], "tick");
        out = run("click " + at("gui.cyanotype.search_only_pinned"), "tick", "screen");
        has(out, "Deep");
        assertFalse(out.contains("Start"), out);
    }

    @Test
    void theCodexHelpTeamAndPreferencesOpen() throws Exception {
        start();
        openTree();
        // The left column: the Codex above Help ("?"); Preferences and Team at the bottom. Each shows its tooltip under the mouse.
        has(run("drag 38 40", "screen"), "gui.cyanotype.codex");
        has(run("click 38 40", "tick", "screen"), "GUI.CYANOTYPE.CODEX");
        has(run("key escape", "key h", "tick", "screen"), "GUI.CYANOTYPE.HELP");
        has(run("key escape", "drag 62 222", "screen"), "gui.cyanotype.team");
        has(run("click 62 222", "tick", "screen"), "gui.cyanotype.team_create");
        has(run("key escape", "drag 38 222", "screen"), "gui.cyanotype.preferences");
        has(run("click 38 222", "tick", "screen"), "gui.cyanotype.pref_hover");
    }

    @Test
    void aPreferenceIsSavedAndReadBackOnTheNextStart() throws Exception {
        try {
            start();
            // A new game reads the client config of its own folder.
            ClientConfig.install(new FabricClientConfig());
            openTree();
            has(run("drag " + at("[minecraft:coal]"), "tick 10", "screen"), "Start");
            run("click 38 222", "tick");
            run("click " + at("gui.cyanotype.pref_hover"), "tick", "key escape");
            assertTrue(Files.readString(dir.resolve("config/cyanotype-client.toml")).contains("hover_panel = false"));
            stop();
            start();
            ClientConfig.install(new FabricClientConfig());
            openTree();
            assertFalse(run("drag " + at("[minecraft:coal]"), "tick 10", "screen").contains("Start"));
        } finally {
            ClientConfig.set(ClientConfig.HOVER_PANEL, true);
        }
    }

    @Test
    void yLinksTheHoveredItemToTheNodesThatUseIt() throws Exception {
        start();
        openTree("minecraft:apple");
        run("key tab", "tick 10");
        // The apple is one of the Pick node's rewards to choose from.
        has(run("drag " + at("[minecraft:apple]"), "key y", "tick", "screen"), "gui.cyanotype.linked");
    }

    @Test
    void thePortableStationOpensWithItsKeyWhenTheWorldAllowsIt() throws Exception {
        Files.writeString(dir.resolve("options.txt"), "key_key.cyanotype.open_portable:key.keyboard.p\n");
        start();
        has(run("key e", "screen"), "screen: class_490");
        has(run("key p", "tick", "screen"), "screen: class_490");
        stop();
        start("settings.snbt", "{portable_machine:1b}");
        has(run("key e", "screen"), "[cyanotype:research_station]");
        has(run("key p", "tick", "screen"), "gui.cyanotype.insert");
        assertTrue(((ResearchMenu) ((class_465<?>) class_310.method_1551().field_1755).method_17577()).isPortable());
    }
}
