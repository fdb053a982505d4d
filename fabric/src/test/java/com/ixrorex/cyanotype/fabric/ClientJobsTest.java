package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.mixin.AbstractContainerScreenAccessor;

import java.nio.file.Files;
import java.util.Locale;

import net.minecraft.class_1074;
import net.minecraft.class_1735;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_465;

import org.junit.jupiter.api.Test;

/**
 * The research station screen, driven from the Fabric start's console as a player does it: mouse and keys on the
 * screen, positions read from the `screen` dump (node icons and slots show as "[item id]", labels as their text).
 */
class ClientJobsTest extends GameConsole {
    /** Nodes left of the input item (the canvas centre), where the side panel never covers them. */
    private static final String TREE = "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\",nodes:["
            + "{id:\"start\",title:\"Start\",icon:\"minecraft:coal\",x:-150,y:-25,cost:[{item:\"minecraft:coal\",count:2}],"
            + "rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]},{type:\"xp_levels\",args:[\"2\"]},{type:\"message\",args:[\"Well done\"]}]},"
            + "{id:\"deep\",title:\"Deep\",icon:\"minecraft:gold_ingot\",x:-150,y:30,cost:[{item:\"minecraft:gold_ingot\",count:5}]},"
            + "{id:\"lvl\",title:\"Level\",icon:\"minecraft:experience_bottle\",x:-100,y:30,parents:[\"start\"],xp_levels:1,"
            + "rewards:[{type:\"item\",args:[\"minecraft:arrow\",\"4\"]}]},"
            + "{id:\"pick\",title:\"Pick\",icon:\"minecraft:emerald\",x:-100,y:-25,rewards:[{type:\"choice\",args:[],options:["
            + "{type:\"item\",args:[\"minecraft:emerald\",\"1\"]},{type:\"item\",args:[\"minecraft:apple\",\"2\"]}]}]},"
            + "{id:\"chk\",title:\"Tick\",icon:\"minecraft:book\",x:-50,y:-25,tasks:[{type:\"check\",args:[\"Did it\"]}],"
            + "rewards:[{type:\"item\",args:[\"minecraft:bread\",\"1\"]}]},"
            + "{id:\"sock\",title:\"Sock\",icon:\"minecraft:amethyst_shard\",x:-50,y:30,"
            + "tasks:[{type:\"socket\",args:[\"minecraft:amethyst_shard\",\"2\",\"manual\"]}]}]}";

    /** Starts on the world with the tree; files are config/cyanotype paths and contents. */
    private void start(String... files) throws Exception {
        write("trees/mining.snbt", TREE);
        start(4, files);
    }

    /** The text as the player reads it: translated once the language file has it, else the key. */
    private static String t(String key, Object... args) {
        // Called with keys whose language file is not loaded, this returns the key itself, and the
        // assertions then match the key as drawn.
        return class_1074.method_4662(key, args);
    }

    /** The drawn position of a text the screen dump shows whole on a line, or null. */
    private static int[] find(String out, String text) {
        // Dump lines read "  x,y text", where x may be padded. For example "   12,40 Start" gives
        // {12, 40} for "Start".
        for (String l : out.split("\n")) {
            int c = l.indexOf(','), s = l.indexOf(' ', c);
            // Only a text that equals everything after the first space matches, so "Start" does
            // not match a line reading "Start 2".
            if (l.startsWith("  ") && c > 0 && s > 0 && l.substring(s + 1).equals(text))
                return new int[] {Integer.parseInt(l.substring(2, c).trim()), Integer.parseInt(l.substring(c + 1, s))};
        }
        return null;
    }

    private static void shows(String out, String text, boolean shown) {
        assertEquals(shown, find(out, text) != null, () -> "'" + text + "' " + (shown ? "not " : "") + "on the screen:\n" + out);
    }

    /** The "x y" a finger would press on the first drawn text of the screen dump: an item's icon, or a label's middle. */
    private String at(String text) {
        String out = run("screen");
        shows(out, text, true);
        int[] p = find(out, text);
        // The +7 lands inside the icon drawn at the dumped position. A label is pressed at half
        // its drawn width and 4 px down: "Deep" at 100,50 with a width of 24 gives "112 54".
        return text.startsWith("[") ? (p[0] + 7) + " " + (p[1] + 7) : (p[0] + new class_327().method_1727(text) / 2) + " " + (p[1] + 4);
    }

    /** Places and opens the station, puts the pickaxe from the inventory into its input slot and waits out the reveal. */
    private String openTree(String... gives) {
        for (String g : gives) run("give " + g);
        // The insert prompt shows while the input slot is still empty.
        has(run("give minecraft:iron_pickaxe", "place cyanotype:research_station 2 64 0", "use 2 64 0", "screen"), t("gui.cyanotype.insert"));
        return putInput();
    }

    /** Puts the pickaxe from the inventory into the open station's input slot and waits out the reveal. */
    private String putInput() {
        // The first click picks the pickaxe up onto the cursor, and the next click drops it in the
        // slot.
        run("click " + at("[minecraft:iron_pickaxe]"));
        // The empty input slot draws nothing but its socket at the canvas centre, where the screen placed slot 0.
        class_465<?> s = (class_465<?>) class_310.method_1551().field_1755;
        class_1735 in = s.method_17577().method_7611(0);
        AbstractContainerScreenAccessor a = (AbstractContainerScreenAccessor) s;
        // Slot positions are relative to the screen's left and top edges. The +8 is the middle of
        // the 16 px slot.
        run("click " + (a.cyanotype$leftPos() + in.field_7873 + 8) + " " + (a.cyanotype$topPos() + in.field_7872 + 8));
        // The 60 ticks wait out the reveal, so the dump shows the finished tree.
        return run("tick 60", "screen");
    }

    /** Holds the left button on the spot until a research would have charged. */
    private String hold(String xy) {
        // 25 ticks are enough to charge a research, where 5 are not (see
        // holdingAnAffordableNodeResearchesIt).
        return run("press " + xy, "tick 25", "release " + xy, "tick");
    }

    @Test
    void theStationShowsTheTreeOnceItsInputIsIn() throws Exception {
        start();
        String out = openTree();
        // The count is out of all six nodes of TREE.
        has(out, "Mining  0/6");
        for (String icon : new String[] {"coal", "gold_ingot", "experience_bottle", "emerald", "book"}) has(out, "[minecraft:" + icon + "]");
        // The pickaxe left the inventory for the input slot.
        assertEquals(0, count("minecraft:iron_pickaxe"));
    }

    @Test
    void inBookModeATreePickedInTheCodexOpensAndResearches() throws Exception {
        start("settings.snbt", "{quest_book_mode:1b}");
        // The station opens on the Codex; clicking the tree's card puts its input in the slot.
        run("give minecraft:coal 5", "place cyanotype:research_station 2 64 0", "use 2 64 0", "tick 10");
        has(run("click " + at("Mining"), "tick 60", "screen"), "Mining  0/6");
        has(hold(at("[minecraft:coal]")), "chat: Well done");
        has(run("screen"), "Mining  1/6");
    }

    @Test
    void thePortableStationOpensTheTreeOfItsInputAndResearches() throws Exception {
        start("settings.snbt", "{portable_machine:1b}");
        run("give minecraft:coal 5", "give minecraft:iron_pickaxe", "key e");
        run("click " + at("[cyanotype:research_station]"), "tick");
        has(putInput(), "Mining  0/6");
        has(hold(at("[minecraft:coal]")), "chat: Well done");
        // 5 coal less the node's cost of 2 leaves 3.
        assertEquals(3, count("minecraft:coal"));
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
        has(out, "actionbar: " + t("message.cyanotype.completed", "Start"));
        // Cost 2 of 5 coal. Rewards 3 diamonds and 2 levels.
        assertEquals(3, count("minecraft:coal"));
        assertEquals(3, count("minecraft:diamond"));
        assertEquals(2, h.player.field_7520);
        out = run("tick", "screen");
        has(out, "Mining  1/6");
        has(out, t("gui.cyanotype.status_done"));
    }

    @Test
    void aNodeTheyCannotAffordIsRefused() throws Exception {
        start();
        openTree();
        String node = at("[minecraft:gold_ingot]");
        // The click pins the node's side panel, which slides in.
        has(run("click " + node, "tick 5", "screen"), t("gui.cyanotype.missing_req"));
        // No action bar message means no research started and nothing was charged.
        String out = hold(node) + run("screen");
        assertFalse(out.contains("actionbar"), out);
        has(out, "Mining  0/6");
    }

    @Test
    void aChoiceNodeGivesThePickedReward() throws Exception {
        start();
        openTree();
        hold(at("[minecraft:emerald]"));
        // A choice option's label shows its count and the item's translation key.
        run("click " + at("2x item.minecraft.apple"));
        has(run("click " + at(t("gui.cyanotype.confirm_choice")), "tick"), "actionbar: " + t("message.cyanotype.completed", "Pick"));
        assertEquals(2, count("minecraft:apple"));
        assertEquals(0, count("minecraft:emerald"));
    }

    @Test
    void aCheckTaskIsTickedAndTheNodeThenResearches() throws Exception {
        start();
        openTree();
        String node = at("[minecraft:book]");
        has(run("click " + node, "tick 5", "screen"), t("gui.cyanotype.missing_req"));
        // Once ticked, the check button goes and the status asks for the research click instead.
        String out = run("click " + at(t("gui.cyanotype.check_click")), "tick", "screen");
        shows(out, t("gui.cyanotype.check_click"), false);
        has(out, t("gui.cyanotype.status_click"));
        hold(node);
        assertEquals(1, count("minecraft:bread"));
    }

    @Test
    void collectAllCompletesEveryReadyNodeAndAsksForTheChoice() throws Exception {
        start();
        openTree("minecraft:coal 5");
        String out = run("key c", "tick", "screen");
        has(out, "actionbar: " + t("message.cyanotype.collected", 2));
        // start, then lvl paid with the levels start gave; the choice node waits in its popup.
        has(out, "Mining  2/6");
        has(out, t("gui.cyanotype.choose_reward").toUpperCase(Locale.ROOT));
        assertEquals(4, count("minecraft:arrow"));
        // "start" gave 2 levels and "lvl" cost 1, leaving 1. "deep" lacks gold, "chk" its tick and
        // "sock" its shards, so only two nodes are collected.
        assertEquals(1, h.player.field_7520);
    }

    @Test
    void aSocketIsFilledAndEmptied() throws Exception {
        start();
        openTree("minecraft:amethyst_shard 3");
        // The socket shows no icon while empty: it sits at (-50, 30) from the input item in the canvas centre.
        String[] in = at("[minecraft:iron_pickaxe]").split(" ");
        // at() gives icon + 7, so +1 is the input item's centre, which is the canvas centre. Input
        // at "207 120" puts the socket at "158 151".
        String socket = (Integer.parseInt(in[0]) + 1 - 50) + " " + (Integer.parseInt(in[1]) + 1 + 30);
        // Clicked empty-handed, it opens the inventory; that moves the canvas up.
        run("click " + socket, "tick 10");
        in = at("[minecraft:iron_pickaxe]").split(" ");
        // Recomputed because the open inventory moved the canvas.
        int x = Integer.parseInt(in[0]) + 1 - 50, y = Integer.parseInt(in[1]) + 1 + 30;
        socket = x + " " + y;
        // Filled, the socket shows the item it holds (a node icon sits 6 px up-left of the node's centre).
        String filled = "  " + (x - 6) + "," + (y - 6) + " [minecraft:amethyst_shard]";
        run("click " + at("[minecraft:amethyst_shard]"), "click " + socket, "tick");
        // The socket takes the 2 its task asks for; the third shard stays on the cursor, so the
        // inventory counts 0.
        assertEquals(1, ((class_465<?>) class_310.method_1551().field_1755).method_17577().method_34255().method_7947());
        assertEquals(0, count("minecraft:amethyst_shard"));
        has(run("screen"), filled);
        String out = run("click " + socket, "tick", "screen");
        assertFalse(out.contains(filled), out);
        // Emptying returns the 2 socketed shards to the inventory; the cursor still holds one.
        assertEquals(2, count("minecraft:amethyst_shard"));
    }

    @Test
    void searchFindsANodeAndPinsIt() throws Exception {
        start();
        openTree();
        String out = run("key f ctrl", "tick", "screen");
        has(out, t("gui.cyanotype.search_title").toUpperCase(Locale.ROOT));
        shows(out, "Start", true);
        // The pin is the row's last button, under the Close button's right end.
        String[] close = at(t("gui.cyanotype.close")).split(" "), row = at("Deep").split(" ");
        run("click " + (Integer.parseInt(close[0]) + 21) + " " + row[1], "tick");
        out = run("click " + at(t("gui.cyanotype.search_only_pinned")), "tick", "screen");
        shows(out, "Deep", true);
        shows(out, "Start", false);
    }

    @Test
    void theCodexHelpTeamAndPreferencesOpen() throws Exception {
        start();
        openTree();
        // The left column: the Codex above Help ("?"); Preferences and Team at the bottom. Each shows its tooltip under the mouse.
        shows(run("drag 38 40", "screen"), t("gui.cyanotype.codex"), true);
        has(run("click 38 40", "tick", "screen"), t("gui.cyanotype.codex").toUpperCase(Locale.ROOT));
        has(run("key escape", "key h", "tick", "screen"), t("gui.cyanotype.help").toUpperCase(Locale.ROOT));
        shows(run("key escape", "drag 62 222", "screen"), t("gui.cyanotype.team"), true);
        has(run("click 62 222", "tick", "screen"), t("gui.cyanotype.team_create"));
        shows(run("key escape", "drag 38 222", "screen"), t("gui.cyanotype.preferences"), true);
        has(run("click 38 222", "tick", "screen"), t("gui.cyanotype.pref_hover"));
    }

    @Test
    void aPreferenceIsSavedAndReadBackOnTheNextStart() throws Exception {
        try {
            start();
            // A new game reads the client config of its own folder.
            ClientConfig.install(new FabricClientConfig());
            openTree();
            shows(run("drag " + at("[minecraft:coal]"), "tick 10", "screen"), "Start", true);
            run("click 38 222", "tick");
            // Turns the hover panel off and saves it at once, before the game stops.
            run("click " + at(t("gui.cyanotype.pref_hover")), "tick", "key escape");
            assertTrue(Files.readString(dir.resolve("config/cyanotype-client.toml")).contains("hover_panel = false"));
            stop();
            start();
            ClientConfig.install(new FabricClientConfig());
            openTree();
            // The second start reads the saved setting, so hovering no longer shows the panel.
            shows(run("drag " + at("[minecraft:coal]"), "tick 10", "screen"), "Start", false);
        } finally {
            // Client settings are static, so the default is restored for any test that runs after
            // this one.
            ClientConfig.set(ClientConfig.HOVER_PANEL, true);
        }
    }

    @Test
    void yLinksTheHoveredItemToTheNodesThatUseIt() throws Exception {
        start();
        openTree("minecraft:apple");
        run("key tab", "tick 10");
        // The apple is one of the Pick node's rewards to choose from.
        has(run("drag " + at("[minecraft:apple]"), "key y", "tick", "screen"), t("gui.cyanotype.linked_keys1"));
    }

    @Test
    void thePortableStationOpensWithItsKeyWhenTheWorldAllowsIt() throws Exception {
        // The key binding is written before the start, because options are read as the game
        // starts.
        Files.writeString(dir.resolve("options.txt"), "key_key.cyanotype.open_portable:key.keyboard.p\n");
        start();
        // Without portable_machine, the inventory shows no station and P opens nothing, so the
        // screen stays class_490.
        has(run("key e", "screen"), "screen: class_490");
        has(run("key p", "tick", "screen"), "screen: class_490");
        stop();
        start("settings.snbt", "{portable_machine:1b}");
        has(run("key e", "screen"), "[cyanotype:research_station]");
        has(run("key p", "tick", "screen"), t("gui.cyanotype.insert"));
        assertTrue(((ResearchMenu) ((class_465<?>) class_310.method_1551().field_1755).method_17577()).isPortable());
    }
}
