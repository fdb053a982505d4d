/*
 * Each test starts the Fabric host through GameConsole.start at an operator level, types console
 * lines with run and checks the text the player saw with has. Saved data is checked across a stop
 * and a second start on the same game folder. A tree file written while the host runs is loaded by
 * reload and completed by command.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import org.junit.jupiter.api.Test;

/** The build-and-start jobs: commands run from the Fabric start's console, as a player types them. */
class FabricStartTest extends GameConsole {
    @Test
    void commandsAnswerAndTheirDataSurvivesARestart() throws Exception {
        start(4);
        has(run("/cyanotype dev"), "dev mode: ON");
        has(run("/cyanotype list add tools minecraft:iron_pickaxe", "/cyanotype list show tools"), "@tools: minecraft:iron_pickaxe");
        has(run("/cyanotype stage add @s bronze", "/cyanotype stage list Dev"), "Dev: [bronze]");
        // No currencies.snbt exists yet; the restart below supplies one that defines gold.
        has(run("/cyanotype currency add @s gold 5"), "Unknown currency 'gold'");
        stop();
        // start writes its path/content pairs before the host starts, so gold is known now, while
        // the list and stage must come from saved data.
        start(4, "currencies.snbt", "{currencies:[{id:\"gold\",name:\"Gold\"}]}");
        String out = run("/cyanotype list show tools", "/cyanotype stage list Dev", "/cyanotype currency add @s gold 5",
                "/cyanotype currency get Dev gold");
        has(out, "@tools: minecraft:iron_pickaxe");
        has(out, "Dev: [bronze]");
        has(out, "chat: Dev: 5 gold");
    }

    @Test
    void aPlayerWithoutOperatorLevelIsRefused() throws Exception {
        // At operator level 0 the cyanotype command is not offered, so the game answers as for an
        // unknown command.
        start(0);
        has(run("/cyanotype stage list Dev"), "Unknown or incomplete command");
    }

    @Test
    void aTreeFileLoadsAndANodeCompletesWithItsRewards() throws Exception {
        start(4);
        write("trees/mining.snbt", "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\","
                + "nodes:[{id:\"start\",title:\"Start\",x:0,y:0,rewards:[{type:\"item\",args:[\"minecraft:diamond\",\"3\"]},"
                + "{type:\"xp_levels\",args:[\"2\"]},{type:\"stage\",args:[\"miner\"]}]}]}");
        run("/cyanotype reload");
        has(run("/cyanotype tree list"), "mining");
        run("/cyanotype complete Dev mining start");
        assertTrue(h.player.method_31548().field_7547.stream().anyMatch(s -> s.toString().contains("3 minecraft:diamond")),
                () -> h.player.method_31548().field_7547.toString());
        // Two, matching the xp_levels reward's argument.
        assertEquals(2, h.player.field_7520);
        has(run("/cyanotype stage list Dev"), "miner");
    }

    @Test
    void payloadsTravelBothWaysBetweenClientAndServer() throws Exception {
        start(4);
        // The login sync reached the client: trees (chunked) and progress with the player's dev rights.
        assertTrue(ClientData.gotTrees && ClientData.gotProgress && ClientData.canDev);
        // A payload the client sends reaches the server's handler, whose answer comes back to the client.
        Platform.sendToServer(new Payloads.DevToggle(true));
        // The ticks let the payload reach the server and its answer come back before
        // ClientData.dev is read.
        h.tick(2);
        assertTrue(ClientData.dev);
    }
}
