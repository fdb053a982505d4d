package com.ixrorex.cyanotype.neoforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.class_1713;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.neoforge.NeoForgeExample;

/** The NeoForge start: the build-and-start commands, and research through NeoNet, as a player does them. */
class NeoForgeStartTest {
    @TempDir
    Path dir;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    private Host start() throws Exception {
        return NeoForgeExample.start(dir.resolve("n1"), "Dev", 4, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what the player saw. */
    private String run(Host h, String... lines) {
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

        h = start();
        String out = run(h, "/cyanotype list show tools", "/cyanotype stage list Dev");
        has(out, "@tools: minecraft:iron_pickaxe");
        has(out, "Dev: [bronze]");
        NeoForgeExample.stop(h);
    }

    @Test
    void aNodeIsResearchedAtTheStationThroughNeoNet() throws Exception {
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        Files.writeString(dir.resolve("config/cyanotype/trees/mining.snbt"), "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\","
                + "nodes:[{id:\"start\",title:\"Start\",x:0,y:0,rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]}]}]}");
        Host h = start();
        // The login sync reached the client through NeoNet: the trees (chunked) and the progress.
        assertTrue(ClientData.gotTrees && ClientData.TREES.containsKey("mining"));
        has(run(h, "give minecraft:iron_pickaxe", "place cyanotype:research_station 2 64 0", "use 2 64 0", "screen"), "screen: ResearchScreen");
        // The tree's input goes into the station as the screen's slot clicks arrive at the server's menu:
        // picked up from the first hotbar slot (menu slot 28), put into the input (slot 0).
        h.player.field_7512.method_7593(28, 0, class_1713.PICKUP, h.player);
        h.player.field_7512.method_7593(0, 0, class_1713.PICKUP, h.player);
        // What the screen's research button sends, from the client; the server's answer syncs back.
        Platform.sendToServer(new Payloads.Research("mining", "start"));
        h.tick(2);
        assertTrue(h.player.method_31548().field_7547.stream().anyMatch(s -> s.toString().contains("3 minecraft:diamond")));
        assertTrue(ClientData.DONE.getOrDefault("mining", Set.of()).contains("start"), ClientData.DONE::toString);
        NeoForgeExample.stop(h);
    }
}
