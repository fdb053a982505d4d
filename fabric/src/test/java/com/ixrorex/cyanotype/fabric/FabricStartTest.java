package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.fabric.FabricExample;

/** The build-and-start jobs: commands run from the Fabric start's console, as a player types them. */
class FabricStartTest {
    @TempDir
    Path dir;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    private Host start(int op) throws Exception {
        return FabricExample.start(dir.resolve("w1"), "Dev", op, new PrintStream(buf, true, StandardCharsets.UTF_8));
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
        Host h = start(4);
        has(run(h, "/cyanotype dev"), "dev mode: ON");
        has(run(h, "/cyanotype list add tools minecraft:iron_pickaxe", "/cyanotype list show tools"), "@tools: minecraft:iron_pickaxe");
        has(run(h, "/cyanotype stage add @s bronze", "/cyanotype stage list Dev"), "Dev: [bronze]");
        has(run(h, "/cyanotype currency add @s gold 5"), "Unknown currency 'gold'");
        FabricExample.stop(h);

        Files.writeString(dir.resolve("config/cyanotype/currencies.snbt"), "{currencies:[{id:\"gold\",name:\"Gold\"}]}");
        h = start(4);
        String out = run(h, "/cyanotype list show tools", "/cyanotype stage list Dev", "/cyanotype currency add @s gold 5",
                "/cyanotype currency get Dev gold");
        has(out, "@tools: minecraft:iron_pickaxe");
        has(out, "Dev: [bronze]");
        has(out, "chat: Dev: 5 gold");
        FabricExample.stop(h);
    }

    @Test
    void aPlayerWithoutOperatorLevelIsRefused() throws Exception {
        Host h = start(0);
        has(run(h, "/cyanotype stage list Dev"), "Unknown or incomplete command");
        FabricExample.stop(h);
    }

    @Test
    void aTreeFileLoadsAndANodeCompletesWithItsRewards() throws Exception {
        Host h = start(4);
        Files.createDirectories(dir.resolve("config/cyanotype/trees"));
        Files.writeString(dir.resolve("config/cyanotype/trees/mining.snbt"), "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\","
                + "nodes:[{id:\"start\",title:\"Start\",x:0,y:0,rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]},"
                + "{type:\"xp_levels\",args:[\"2\"]},{type:\"stage\",args:[\"miner\"]}]}]}");
        run(h, "/cyanotype reload");
        has(run(h, "/cyanotype tree list"), "mining");
        run(h, "/cyanotype complete Dev mining start");
        assertTrue(h.player.method_31548().field_7547.stream().anyMatch(s -> s.toString().contains("3 minecraft:diamond")),
                () -> h.player.method_31548().field_7547.toString());
        assertEquals(2, h.player.field_7520);
        has(run(h, "/cyanotype stage list Dev"), "miner");
        FabricExample.stop(h);
    }

    @Test
    void payloadsTravelBothWaysBetweenClientAndServer() throws Exception {
        Host h = start(4);
        // The login sync reached the client: trees (chunked) and progress with the player's dev rights.
        assertTrue(ClientData.gotTrees && ClientData.gotProgress && ClientData.canDev);
        // A payload the client sends reaches the server's handler, whose answer comes back to the client.
        Platform.sendToServer(new Payloads.DevToggle(true));
        h.tick(2);
        assertTrue(ClientData.dev);
        FabricExample.stop(h);
    }
}
