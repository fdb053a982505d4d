package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.RewardTable;
import com.ixrorex.cyanotype.network.Chunked;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tree authoring in dev mode at the station screen, driven from the Fabric start's console as a player would. A line
 * "@text" clicks the text the open screen shows (the last drawn that equals it, else the last containing it). Icon
 * buttons and nodes show no text: their places follow from the 427x240 window (the canvas centre is 213,120 once a
 * tree is shown; added nodes take the ring spots 0,-72, 48,-56 and 72,-12 around it).
 */
class DevAuthoringTest extends GameConsole {
    /**
     * N1, N2 and N3 are the first three ring spots added to the canvas centre 213,120. For
     * example, N2 is 213+48, 120-56, which gives 261 64. These only hold while the window stays
     * 427x240.
     */
    private static final String N1 = "213 48", N2 = "261 64", N3 = "285 108";

    @BeforeEach
    void start() throws Exception {
        start(4);
    }

    /** Runs the lines, "@text" as the click on that text, and returns what the player saw. */
    @Override
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each "@" line is resolved only when its turn comes, so it sees the screen left by the
        // lines before it.
        for (String l : lines) out.append(super.run(l.startsWith("@") ? clickOn(l.substring(1)) : l));
        return out.toString();
    }

    /** The click on the text the screen shows. */
    private String clickOn(String text) {
        // Each run call clears the buffer, so this screen dump is used only for the lookup and
        // never reaches the text that run returns.
        String screen = super.run("screen"), hit = null, exact = null;
        for (String s : screen.split("\n")) {
            if (!s.startsWith("  ")) continue;
            // Drawn entries are indented lines of the form "x,y text". If a line has no space,
            // indexOf gives -1 and the whole trimmed line is taken as the text.
            String t = s.trim().substring(s.trim().indexOf(' ') + 1);
            // Later lines overwrite earlier ones, so the last drawn match wins, and an exact match
            // always beats one that only contains the text.
            if (t.equals(text)) exact = s;
            else if (t.contains(text)) hit = s;
        }
        String at = exact != null ? exact : hit;
        assertTrue(at != null, () -> "no '" + text + "' on screen:\n" + screen);
        String[] xy = at.trim().split(" ")[0].split(",");
        // The offset of 2,3 moves the click from the text's corner into its glyphs.
        return "click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 3);
    }

    /** Dev mode on, the station placed and opened with a pickaxe moved from the hotbar into its slot. */
    private void station() {
        run("/cyanotype dev true", "give minecraft:iron_pickaxe", "place cyanotype:research_station 0 64 0", "use 0 64 0",
                "click 140 222", "click 213 77");
    }

    /** The station, and the tree "Mining" created for the pickaxe with the button beside Preferences and Team. */
    private void tree() {
        station();
        // The ticks let the create request reach the server and the new tree come back before
        // anything else is clicked.
        run("click 84 134", "type Mining", "@Create", "tick 40");
    }

    @Test
    void aTreeIsCreatedForTheSlotItemFromASavedPreset() throws Exception {
        station();
        has(run("screen"), "No tree uses this item: create one");
        // A new preset named Preset3 with 3 nodes instead of 8.
        run("click 84 134", "type Mining", "@Presets", "@Preset", "key end", "type 3", "@8", "key end", "key backspace", "type 3",
                "@Save preset");
        has(file("presets.snbt"), "name: \"Preset3\"", "nodes: 3");
        has(run("@Create", "tick 40", "screen"), "Mining  0/3");
        String t = file("trees/mining.snbt");
        has(t, "input: \"minecraft:iron_pickaxe\"", "id: \"node_3\"");
        // node_4 is absent, which shows the preset's count of 3 replaced the default 8.
        assertFalse(t.contains("node_4"));
        has(file("lang/en_us.json"), "\"tree.mining\": \"Mining\"");
        // The trash button (where the create button was) deletes the tree; the preset is deleted in turn.
        has(run("click 84 218", "screen"), "Delete the tree Mining? This cannot be undone.");
        run("@OK", "tick 60");
        assertFalse(Files.exists(dir.resolve("config/cyanotype/trees/mining.snbt")));
        run("click 84 134", "@Presets", "@Delete");
        has(file("presets.snbt"), "presets: []");
    }

    @Test
    void theCanvasToolsEditTheTreeAndCtrlSSavesIt() throws Exception {
        tree();
        Path png = png();
        has(run("key n", "key n", "key n", "screen"), "Mining  0/3");
        // Link tool: 1 -> 2, 2 -> 3; 3 -> 1 would close a cycle and is refused.
        run("key 2", "click " + N1, "click " + N2, "click " + N2, "click " + N3, "click " + N3, "click " + N1);
        // Move tool: node 3 dragged down right, snapped to 4.
        run("key 1", "press " + N3, "drag 300 130", "drag 320 150", "release 320 150");
        // Select all, copy, paste at the cursor (node_4..6), duplicate (node_7..9), cut them, undo the cut, redo it.
        run("key a ctrl", "key c ctrl", "drag 150 150", "key v ctrl", "key d ctrl", "key x ctrl", "key z ctrl", "key y ctrl");
        // Delete tool on node_4 (at -116,-8), then node_5 (at -60,4) selected and the Delete key.
        run("key 4", "click 97 112", "key 1", "click 153 124", "key delete");
        // Saved, the auto-complete tool on node 1 has the server complete it.
        has(run("key s ctrl", "key 5", "click " + N1, "tick 2", "screen"), "Mining  1/4");
        // Image tool on empty canvas: the image is uploaded (kind 7) and placed there.
        has(run("key 6", "click 120 190", "@File path", "type " + png, "@Upload", "tick 2"), "actionbar: Image saved: logo");
        run("@OK", "key s ctrl", "tick 2");
        String t = file("trees/mining.snbt");
        // Node 3 was dropped at 320,150, which is 107,30 from the centre and snaps to the multiple
        // of 4 at 108,32. The image was clicked at 120,190, which is -93,70 and snaps to -92,72.
        has(t, "id: \"node_2\",\n            icon: \"minecraft:stone\",\n            x: 48,\n            y: -56,\n            parents: [\"node_1\"]",
                "x: 108,\n            y: 32,\n            parents: [\"node_2\"]", "id: \"node_6\"", "file: \"logo\",\n            x: -92,\n            y: 72");
        // Everything before node_2 belongs to node_1, so node_1 kept no parents and the refused 3
        // -> 1 link never got in.
        has(t.substring(0, t.indexOf("node_2")), "parents: []");
        for (String gone : new String[] {"node_4", "node_5", "node_7"}) assertFalse(t.contains(gone), gone);
        assertTrue(Files.isRegularFile(dir.resolve("config/cyanotype/images/logo.png")));
    }

    @Test
    void aTreeAuthoredInTheNodeEditorReadsBackAfterARestartAndCanBeResearched() throws Exception {
        tree();
        // Three nodes linked 1 -> 2 -> 3; node 1 gets a title, 2 iron ingots as cost, "have a compass" as task and
        // 3 diamonds as reward in the node editor (edit tool).
        run("key n", "key n", "key n", "key 2", "click " + N1, "click " + N2, "click " + N2, "click " + N3, "key 3", "click " + N1,
                "@New node", "key end");
        // The eight backspaces remove the default title "New node", which is exactly 8 characters.
        for (int i = 0; i < 8; i++) run("key backspace");
        run("type Start", "@Requirements", "@Add requirement", "@Items", "type iron_ingot", "key enter");
        run("@Add requirement", "@Have item", "type minecraft:compass", "key enter");
        has(run("screen"), "minecraft:iron_ingot", "minecraft:compass");
        // The count fields sit at the right end of each row.
        run("click 356 106", "key end", "key backspace", "type 2");
        run("@Rewards", "@Add reward", "@Item", "type minecraft:diamond");
        // The first cell of the item grid (the search lists minecraft:diamond first).
        run("click 30 79", "click 356 106", "key end", "key backspace", "type 3", "@OK", "key s ctrl", "tick 2");
        String saved = file("trees/mining.snbt");
        has(saved, "parents: [\"node_1\"]", "parents: [\"node_2\"]", "item: \"minecraft:iron_ingot\",\n                    count: 2",
                "type: \"have\",\n                    args: [\"minecraft:compass\", \"1\"]",
                "type: \"item\",\n                    args: [\"minecraft:diamond\", \"3\"]");
        has(file("lang/en_us.json"), "\"node.mining.node_1.title\": \"Start\"");
        stop();
        start(4);
        // After a restart the file must be byte-identical, so loading it never rewrites it.
        assertEquals(saved, file("trees/mining.snbt"));
        has(run("/cyanotype reload", "/cyanotype tree list"), "mining");
        // A reload must also leave the file untouched.
        assertEquals(saved, file("trees/mining.snbt"));
        // Dev mode off, the player has what node 1 asks and holds the mouse on it at the station.
        has(run("/cyanotype dev false"), "dev mode: OFF");
        run("give minecraft:iron_pickaxe", "give minecraft:iron_ingot 2", "give minecraft:compass", "place cyanotype:research_station 0 64 0",
                "use 0 64 0", "click 140 222", "click 213 77", "tick 80", "click " + N1, "tick 10");
        has(run("screen"), "Mining  0/3", "2/2  item.minecraft.iron_ingot");
        // Holding the press for 25 ticks researches node 1. The iron is used up, while the "have"
        // task keeps the compass.
        has(run("press " + N1, "tick 25", "release " + N1, "tick 5", "screen"), "Mining  1/3", "Researched");
        var inv = h.player.method_31548().field_7547.toString();
        assertTrue(inv.contains("3 minecraft:diamond") && !inv.contains("iron_ingot") && inv.contains("1 minecraft:compass"), inv);
    }

    @Test
    void theNodeEditorsPickersFillTheNode() throws Exception {
        tree();
        run("key n", "key n", "key 3", "click " + N2);
        // The description's expand button (right of its field) opens the larger editor.
        run("click 391 134", "type Dig &ldeep", "@OK");
        // Links: a parent from the node picker; Requirements: a kill task whose mob comes from the server's registry list.
        run("@Links", "@Add parent", "@node_1", "@Requirements", "@Add requirement", "scroll 200 100 -3", "@Kill a mob", "@minecraft:villager");
        // Restrictions: a locked item whose restriction picker sets every flag with All.
        run("@Restrictions", "@Add item", "type minecraft:diamond_pickaxe", "key enter", "@Blocks: Crafting", "@All", "@OK");
        run("@OK", "key s ctrl", "tick 2");
        // The kill count of 5 was never typed, so it is whatever the mob picker fills in.
        has(file("trees/mining.snbt"), "parents: [\"node_1\"]", "type: \"kill\",\n                    args: [\"minecraft:villager\", \"5\"]",
                "locks: [\"minecraft:diamond_pickaxe\"],\n            lock_masks: [I; 2047]");
        has(file("lang/en_us.json"), "\"node.mining.node_2.description\": \"Dig &ldeep\"");
    }

    @Test
    void treeSettingsAndTreeImagesAreSavedWithTheTree() throws Exception {
        tree();
        Path png = png();
        // The arrow (top right) slides the tool bar out; hovering its edit button shows tree settings two to the left.
        run("click 385 58", "tick 8", "drag 385 100", "tick 5", "click 341 100");
        run("@Flexible order", "@Lines: elbow", "@Lock message (optional)", "type Finish the basics first");
        // Images: upload a PNG, add an image row and pick the upload in the image browser.
        has(run("@Images", "@File path", "type " + png, "@Upload", "tick 2"), "actionbar: Image saved: logo");
        run("scroll 200 150 -10", "@Add image", "scroll 200 150 -10", "@...", "@logo", "@OK", "@OK", "key s ctrl", "tick 2");
        has(file("trees/mining.snbt"), "flexible: 1b", "line_style: 1", "images: [\n        {\n            file: \"logo\"");
        has(file("lang/en_us.json"), "\"tree.mining.lock\": \"Finish the basics first\"");
    }

    @Test
    void currenciesAndSourcesAreDefinedInTheirEditor() throws Exception {
        tree();
        // Preferences (bottom left), the Machine tab scrolled to its end.
        run("click 34 218", "@Machine", "scroll 200 150 -30", "@Currencies and sources", "@Add currency", "@Add source", "@Coins", "key end");
        // The five backspaces clear the default name "Coins".
        for (int i = 0; i < 5; i++) run("key backspace");
        run("type Gold", "@Apply", "tick 2");
        has(file("currencies.snbt"), "id: \"gold\",\n            name: \"Gold\"");
        has(file("sources.snbt"), "id: \"power\",\n            name: \"Power\",\n            icon: \"minecraft:redstone\"");
        has(run("/cyanotype currency add @s gold 5", "/cyanotype currency get Dev gold"), "Dev: 5 gold");
    }

    @Test
    void aRewardTableIsSavedAndPickedFromTheListAsANodeReward() throws Exception {
        tree();
        // From the node editor's Rewards tab: a new table giving each entry by its chance, with 1 XP level.
        run("key n", "key 3", "click " + N1, "@Rewards", "@Reward tables", "@New table", "@Gives: all entries", "@Add reward", "@XP levels",
                "@Save", "tick 2");
        has(file("reward_tables.snbt"), "id: \"table_1\",\n            name: \"Table 1\",\n            mode: \"each\"", "type: \"xp_levels\"");
        // A "Reward table" reward whose table comes from the list picker.
        run("@Add reward", "scroll 200 100 -28", "@Gives from a shared reward table", "@Pick a table", "@Table 1", "@OK", "key s ctrl", "tick 2");
        has(file("trees/mining.snbt"), "type: \"table\",\n                    args: [\"table_1\"]");
        run("/cyanotype complete Dev mining node_1");
        assertEquals(1, h.player.field_7520);
    }

    @Test
    void theMachineSkinIsChangedForTheWorld() throws Exception {
        tree();
        // Preferences (bottom left), World tab: Change opens the skins; the right arrow selects the next one.
        run("click 34 218", "@World", "@Change", "key right", "@Apply", "tick 2");
        has(file("settings.snbt"), "machine_skin: \"geral\"");
    }

    @Test
    void worldSettingsInPreferencesReachTheSettingsFile() throws Exception {
        tree();
        // Toggles found with the search field, which is cleared again after each.
        run("click 34 218", "@Search settings...", "type quest book", "@Quest book", "@quest book", "key end");
        // The ten backspaces clear "quest book" so the next search starts empty.
        for (int i = 0; i < 10; i++) run("key backspace");
        run("type portable", "@Portable machine", "@portable", "key end");
        // The eight backspaces clear "portable".
        for (int i = 0; i < 8; i++) run("key backspace");
        // The fallback language (World tab), energy per research and lab XP per node (Machine tab), sent by Apply.
        run("@World", "scroll 200 150 -15", "@en_us", "key end");
        // The five backspaces clear "en_us".
        for (int i = 0; i < 5; i++) run("key backspace");
        // Typing 0 after the existing 10 gives lab_xp_node 100.
        run("type de_de", "@Machine", "@FE", "type 500", "scroll 200 150 -20", "@10", "key end", "type 0", "@Apply", "tick 2");
        has(file("settings.snbt"), "quest_wording: 1b", "fallback_locale: \"de_de\"", "portable_machine: 1b", "run_fe: 500",
                "lab_xp_node: 100");
    }

    @Test
    void savingClearsProgressOfChangedTasksAndPurgesRemovedNodes() throws Exception {
        tree();
        // Node 1 gets a check task in the editor; the Save button ends the tool bar (arrow top right).
        run("key n", "key n", "key 3", "click " + N1, "@Requirements", "@Add requirement", "scroll 200 100 -30", "@Click a check button",
                "@text (optional)", "type Read the manual", "@OK", "click 385 58", "tick 8", "click 389 150", "tick 2");
        has(file("trees/mining.snbt"), "type: \"check\",\n                    args: [\"Read the manual\"]");
        // The side panel of node 1 (move tool) offers the check; once checked, nothing is missing.
        has(run("key 1", "click " + N1, "tick 5", "screen"), "Read the", "Missing requirements");
        assertFalse(run("@Check", "tick 3", "screen").contains("Missing requirements"));
        // Its task edited and saved, its progress is cleared: the check is offered again.
        run("key 3", "click " + N1, "@Requirements", "@Read the manual", "key end");
        // The six backspaces remove "manual", which turns the task into "Read the guide".
        for (int i = 0; i < 6; i++) run("key backspace");
        has(run("type guide", "@OK", "key s ctrl", "tick 2", "key 1", "click " + N1, "tick 5", "screen"), "Missing requirements");
        // Node 2 completed (auto tool), then deleted and saved: its progress is purged, so a new node takes its id.
        has(run("click 150 180", "tick 6", "key 5", "click " + N2, "tick 2", "screen"), "Mining  1/2");
        // The id node_2 can only come back if the deleted node's progress was purged when the tree
        // was saved.
        has(run("key 4", "click " + N2, "key s ctrl", "tick 3", "key n", "tick 3", "screen"), "Mining  0/2", "id: node_2");
        // Autosave (Preferences) writes the edit 30 s after it.
        run("click 34 218", "@Search settings...", "type autosave", "@Autosave", "@Close", "key n", "tick 620");
        // The toggle is turned back off even when the check fails, so autosave does not keep
        // writing during the steps that follow.
        try {
            has(file("trees/mining.snbt"), "id: \"node_3\"");
        } finally {
            run("click 34 218", "@Search settings...", "type autosave", "@Autosave", "@Close");
        }
        has(file("trees/mining.snbt"), "input: \"minecraft:iron_pickaxe\"");
    }

    @Test
    void aNodeAndTheWholeTreeAreReset() throws Exception {
        tree();
        // The auto tool on N1 and N2 completes two of the three nodes.
        has(run("key n", "key n", "key n", "key s ctrl", "key 5", "click " + N1, "click " + N2, "tick 2", "screen"), "Mining  2/3");
        // A right click on node 1 opens its details; the reset icon sits right of Edit.
        has(run("click " + N1 + " 1", "click 207 174", "tick 2", "key escape", "screen"), "Mining  1/3");
        // The tool bar's undo button, hovered, shows reset tree three to the left.
        has(run("click 385 58", "tick 8", "drag 385 122", "tick 5", "click 323 122", "@OK", "tick 2", "screen"), "Mining  0/3");
    }

    @Test
    void devPayloadsAreRefusedWithoutDevModeOrPermissionLevel2() throws Exception {
        tree();
        run("key n", "key n", "key s ctrl", "key 5", "click " + N1, "tick 2");
        String tree = file("trees/mining.snbt"), settings = file("settings.snbt");
        ResearchTree edited = ClientData.TREES.get("mining").copy();
        edited.input = "minecraft:stick";
        edited.nodes.add(new ResearchNode("extra"));
        class_2487 image = new class_2487(), tables = new class_2487(), defs = new class_2487();
        image.method_10582("name", "sneaky");
        image.method_10570("data", Files.readAllBytes(png()));
        class_2499 l = new class_2499();
        l.add(new RewardTable("loot").toTag());
        tables.method_10566("tables", l);
        defs.method_10566("currencies", new class_2499());
        // What a client sends for each dev job: first with dev mode off, then with dev mode on at level 0.
        for (boolean devOn : new boolean[] {false, true}) {
            // Dev mode goes off with the screen's Dev button (left, under Fullscreen): the editor keys add nothing then.
            if (!devOn) has(run("click 38 106", "tick 2", "key n", "screen"), "Mining  1/2");
            else {
                run("/cyanotype dev true");
                // From here on, dev mode is on but the operator level is 0, below the level 2 the
                // dev jobs need.
                h.server.setOp("Dev", 0);
            }
            Chunked.toServer(Chunked.K_SAVE_TREE, edited.toTag());
            Chunked.toServer(Chunked.K_SAVE_TABLES, tables);
            Chunked.toServer(Chunked.K_IMG_UP, image);
            for (class_8710 p : new class_8710[] {new Payloads.ForceComplete("mining", "node_2"), new Payloads.ResetNode("mining", "node_1"),
                    new Payloads.ResetTree("mining"), new Payloads.DeleteTree("mining"), new Payloads.SetDefs(defs),
                    new Payloads.SetSettings(true, true, "geral", false, false, false, false, true), new Payloads.SetLab(1, 1, false, 4),
                    new Payloads.SetMachine(9, new class_2499(), new class_2499(), 1, 1, 1), new Payloads.SetPortable(true),
                    new Payloads.SetFallbackLocale("de_de")})
                Platform.sendToServer(p);
            // Creating needs level 2 only (the creator is put in dev mode), so it is tried at level 0.
            if (devOn) Platform.sendToServer(new Payloads.CreateTree("Other", new class_2487()));
            // The screen and every file must be unchanged after both passes, so each payload above
            // was refused.
            has(run("tick 3", "screen"), "Mining  1/2");
            assertEquals(tree, file("trees/mining.snbt"));
            assertEquals(settings, file("settings.snbt"));
            for (String f : new String[] {"images/sneaky.png", "reward_tables.snbt", "currencies.snbt", "trees/other.snbt"})
                assertFalse(Files.exists(dir.resolve("config/cyanotype/" + f)), f);
        }
        // With level 2 and dev mode the save goes through, but the server keeps the tree's input.
        h.server.setOp("Dev", 4);
        // The edited copy has input minecraft:stick. The file keeps the pickaxe input but still
        // gains the "extra" node.
        Chunked.toServer(Chunked.K_SAVE_TREE, edited.toTag());
        run("tick 3");
        has(file("trees/mining.snbt"), "input: \"minecraft:iron_pickaxe\"", "id: \"extra\"");
    }

    /** A PNG the player has on disk. */
    private Path png() throws Exception {
        Path p = dir.resolve("logo.png");
        // Files.copy throws if logo.png already exists, so each test calls this at most once.
        try (var in = getClass().getResourceAsStream("/assets/cyanotype/textures/gui/halo.png")) {
            Files.copy(in, p);
        }
        return p;
    }
}
