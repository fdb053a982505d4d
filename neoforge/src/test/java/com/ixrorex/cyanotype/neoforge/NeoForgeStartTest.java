package com.ixrorex.cyanotype.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.mixin.AbstractContainerScreenAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_1735;
import net.minecraft.class_465;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.neoforge.NeoForgeExample;

/** The NeoForge start: the build-and-start commands, and a node researched on the station screen (packets both ways through NeoNet), as a player does them. */
class NeoForgeStartTest {
    @TempDir
    Path dir;

    /**
     * The print stream flushes on every write, so run() can read the output right after the lines
     * are given.
     */
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    private Host start() throws Exception {
        // Every start uses the same directory, n1, so a second start in one test finds what the
        // first one left there.
        return NeoForgeExample.start(dir.resolve("n1"), "Dev", 4, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what the player saw. */
    private String run(Host h, String... lines) {
        // The buffer is cleared first, so the result holds only the output of these lines.
        buf.reset();
        for (String l : lines) h.line(l);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void has(String out, String text) {
        assertTrue(out.contains(text), () -> "expected '" + text + "' in:\n" + out);
    }

    @Test
    void commandsAnswerAndTheirDataSurvivesARestart() throws Exception {
        Host h = start();
        has(run(h, "/cyanotype dev"), "dev mode: ON");
        has(run(h, "/cyanotype list add tools minecraft:iron_pickaxe", "/cyanotype list show tools"), "@tools: minecraft:iron_pickaxe");
        has(run(h, "/cyanotype stage add @s bronze", "/cyanotype stage list Dev"), "Dev: [bronze]");
        has(run(h, "/cyanotype currency add @s gold 5"), "Unknown currency 'gold'");
        NeoForgeExample.stop(h);

        // This is a fresh start on the same directory, so the list and stage below can only come
        // from what the first run stored.
        h = start();
        String out = run(h, "/cyanotype list show tools", "/cyanotype stage list Dev");
        has(out, "@tools: minecraft:iron_pickaxe");
        has(out, "Dev: [bronze]");
        NeoForgeExample.stop(h);
    }

    /** The "x y" of the first drawn text (an item icon) the screen dump shows whole on a line. */
    private String at(Host h, String text) {
        for (String l : run(h, "screen").split("\n"))
            if (l.startsWith("  ") && l.endsWith(" " + text)) {
                String[] xy = l.trim().split("[, ]");
                // The dump gives the icon's corner, and +7 on each axis aims inside the icon. For
                // example, "40,20" gives "47 27".
                return (Integer.parseInt(xy[0]) + 7) + " " + (Integer.parseInt(xy[1]) + 7);
            }
        throw new AssertionError(text + " not on the screen");
    }

    private static int count(Host h, String item) {
        // The counts of every matching stack are added up, so an item split over several slots
        // counts as one total.
        return h.player.method_31548().field_7547.stream().filter(s -> s.toString().endsWith(" " + item)).mapToInt(ItemStack::method_7947).sum();
    }

    @Test
    void holdingAnAffordableNodeOnTheStationScreenResearchesIt() throws Exception {
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        // The tree has a single node that costs 2 coal and rewards 3 diamonds and a message, and
        // the checks below look for both.
        Files.writeString(dir.resolve("config/cyanotype/trees/mining.snbt"), "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\",nodes:["
                + "{id:\"start\",title:\"Start\",icon:\"minecraft:coal\",x:-150,y:-25,cost:[{item:\"minecraft:coal\",count:2}],"
                + "rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]},{type:\"message\",args:[\"Well done\"]}]}]}");
        Host h = start();
        has(run(h, "give minecraft:coal 5", "give minecraft:iron_pickaxe", "place cyanotype:research_station 2 64 0", "use 2 64 0", "screen"),
                class_1074.method_4662("gui.cyanotype.insert"));
        // The pickaxe goes from the inventory into the input slot (slot clicks to the server's menu), then the tree
        // the login sync brought through NeoNet is revealed.
        run(h, "click " + at(h, "[minecraft:iron_pickaxe]"));
        class_465<?> s = (class_465<?>) Minecraft.getInstance().field_1755;
        class_1735 in = s.method_17577().method_7611(0);
        AbstractContainerScreenAccessor a = (AbstractContainerScreenAccessor) s;
        // The click lands 8 in from the input slot's corner, with the screen's left and top
        // offsets added.
        run(h, "click " + (a.cyanotype$leftPos() + in.field_7873 + 8) + " " + (a.cyanotype$topPos() + in.field_7872 + 8), "tick 60");
        // The hold sends the research through NeoNet; the server's answer comes back the same way.
        String node = at(h, "[minecraft:coal]");
        String out = run(h, "press " + node, "tick 25", "release " + node, "tick");
        has(out, "chat: Well done");
        has(out, "actionbar: " + class_1074.method_4662("message.cyanotype.completed", "Start"));
        // The player had 5 coal and the node costs 2, which leaves 3. The reward gives 3 diamonds.
        assertEquals(List.of(3, 3), List.of(count(h, "minecraft:coal"), count(h, "minecraft:diamond")));
        // "1/1" means the tree's single node counts as done.
        has(run(h, "tick", "screen"), "Mining  1/1");
        NeoForgeExample.stop(h);
    }
}
