/*
 * Checks the /cyanotype and /cyanoteam subcommands by typing them at the console and matching the
 * reply text. Before each test a world starts with four trees and two extra files: "beacons" locks
 * the beacon item, "magic" has a node whose task asks for mana, "score" has two plain nodes, the
 * settings cap the machine buffer at 1000, and "hello.cyan" is a small function. Tests that need a
 * second player connect one through the player list and drive team actions with network payloads,
 * as a client would send them.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.data.TeamData;
import com.ixrorex.cyanotype.network.Payloads;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /cyanotype and /cyanoteam purposes FabricStartTest leaves out, typed at the Fabric start's console. */
class CommandsTest extends GameConsole {
    /**
     * A fresh world for each test keeps completions and stages from leaking between tests.
     */
    @BeforeEach
    void start() throws Exception {
        // The settings file sets `buffer_src` to 1000, the mana limit that
        // `sourceFillsAResearchStationUpToItsBuffer` runs into.
        start(4, "trees/mining.snbt", "{id:\"mining\",title:\"Mining\",input:\"minecraft:iron_pickaxe\","
                + "nodes:[{id:\"start\",title:\"Start\",x:0,y:0}]}",
                "trees/beacons.snbt", "{id:\"beacons\",input:\"minecraft:beacon\","
                + "nodes:[{id:\"beacon\",title:\"Beacons\",x:0,y:0,locks:[\"minecraft:beacon\"]}]}",
                "trees/magic.snbt", "{id:\"magic\",input:\"minecraft:book\","
                + "nodes:[{id:\"well\",x:0,y:0,tasks:[{type:\"source\",args:[\"mana\",\"50\"]}]}]}",
                "trees/score.snbt", "{id:\"score\",input:\"minecraft:stick\","
                + "nodes:[{id:\"a\",x:0,y:0},{id:\"b\",x:40,y:0}]}",
                "settings.snbt", "{buffer_src:1000}", "functions/hello.cyan", "# greets\nmsg Hello %player%\nstage wizard\n");
    }

    @Test
    void completeReportsItsCountAndResetUndoesIt() {
        // Resetting first makes the first completion count 1 player however the world started.
        run("/cyanotype reset Dev");
        has(run("/cyanotype complete Dev mining start"), "Completed for 1 player(s)");
        // The node is already done, so the second completion counts 0 players.
        has(run("/cyanotype complete Dev mining start"), "Completed for 0 player(s)");
        has(run("/cyanotype reset Dev"), "Progress reset for 1 player(s)");
        has(run("/cyanotype complete Dev mining start"), "Completed for 1 player(s)");
        has(run("/cyanotype complete Dev mining nope"), "Node not found");
        has(run("/cyanotype complete Dev nope start"), "Tree not found");
    }

    @Test
    void recipesCheckTellsWhetherTheItemIsLockedForTheCaller() {
        // Resets only the beacons tree, so the lock from node "Beacons" is in force.
        run("/cyanotype reset Dev beacons");
        String out = run("/cyanotype recipes check minecraft:beacon");
        has(out, "Recipes that produce minecraft:beacon: 0");
        // The lock names the node by its title, "Beacons".
        has(out, "For you: locked by 'Beacons'");
        run("/cyanotype complete Dev beacons beacon");
        has(run("/cyanotype recipes check minecraft:beacon"), "For you: not locked");
    }

    @Test
    void barrierGatesTakeAnIdAndBarriersOpenPerPlayer() {
        run("place cyanotype:barrier_gate 1 64 1", "place cyanotype:barrier_gate 3 64 1");
        // A gate is created with mobs blocked; passing true switches that to mobs allowed.
        has(run("/cyanotype barrier set 1 64 1 vault"), "Barrier Gate id = 'vault', mobs blocked");
        has(run("/cyanotype barrier set 1 64 1 vault true"), "Barrier Gate id = 'vault', mobs allowed");
        has(run("/cyanotype barrier set 2 64 2 vault"), "There is no Barrier Gate at that position");
        // 100 x 20 x 100 is the largest area allowed
        has(run("/cyanotype barrier fill 0 60 0 99 79 99 door"), "Set the id 'door' on 2 Barrier Gate(s)");
        // Raising the top to 80 makes the area 21 blocks high, which is refused.
        has(run("/cyanotype barrier fill 0 60 0 99 80 99 door"), "Area too large");
        // The id is typed as "Door" but reported and listed as "door".
        has(run("/cyanotype barrier open @s Door"), "Barrier 'door' opened for 1 player(s)");
        has(run("/cyanotype barrier list Dev"), "Dev: [door]");
        has(run("/cyanotype barrier close @s door"), "Barrier 'door' closed for 1 player(s)");
        has(run("/cyanotype barrier list Dev"), "Dev: []");
    }

    @Test
    void profileMetersAndStressTreesComeAndGo() {
        has(run("/cyanotype profile start"), "Cyanotype profile (running");
        has(run("/cyanotype profile stop"), "Cyanotype profile (stopped");
        has(run("/cyanotype profile verify"), "Cache check for Dev");
        has(run("/cyanotype profile load 5 burst"), "Simulating 5 player(s) in total");
        has(run("/cyanotype profile load 1"), "Simulated load off");
        has(run("/cyanotype profile stress 2 3 chain"), "Created 2 stress tree(s) x 3 node(s) (chain");
        // Stress trees have no input item; stress_02 is the second of the two made.
        has(run("/cyanotype tree list"), "stress_02  input=  nodes=3");
        has(run("/cyanotype profile stress clear"), "Removed 2 stress tree(s)");
        assertFalse(run("/cyanotype tree list").contains("stress_"));
    }

    @Test
    void scoreboardObjectivesFollowProgressWhileOn() throws Exception {
        // A reset keeps nodes a and b of the score tree undone, so each completion below adds one.
        run("/cyanotype reset Dev score");
        has(run("/cyanotype scoreboard true"), "objectives: ON (cyanotype_progress, cyanotype_nodes)");
        // The baseline is read first because progress in the other trees may already count toward
        // the objective.
        int before = h.server.method_3845().score("Dev", "cyanotype_nodes");
        // The ticks give the objectives time to catch up with the completion.
        run("/cyanotype complete Dev score a", "tick 5");
        assertEquals(before + 1, h.server.method_3845().score("Dev", "cyanotype_nodes"));
        has(run("/cyanotype scoreboard false"), "objectives: OFF");
        run("/cyanotype complete Dev score b", "tick 5");
        // While the objectives are off, completing b leaves the score where it was.
        assertEquals(before + 1, h.server.method_3845().score("Dev", "cyanotype_nodes"));
        // Turning the objectives off is written back to the settings file.
        has(file("settings.snbt"), "scoreboard: 0b");
    }

    @Test
    void sourceFillsAResearchStationUpToItsBuffer() {
        run("place cyanotype:research_station 5 64 5");
        has(run("/cyanotype source 5 64 5 mana 10"), "Machine accepted 10 of 10 mana");
        // The buffer already holds 10 of its 1000, so only 990 of the 5000 are accepted.
        has(run("/cyanotype source 5 64 5 mana 5000"), "Machine accepted 990 of 5000 mana");
        // Lava is refused because no loaded task asks for it, unlike mana in the magic tree.
        has(run("/cyanotype source 5 64 5 lava 10"), "accepted 0 of 10 lava (nothing asks for it");
        has(run("/cyanotype source 9 64 9 mana 10"), "There is no research machine at that position");
    }

    @Test
    void functionRunsItsFileForThePlayer() {
        // Both statements of hello.cyan run, after the "#" comment line: the greeting and the
        // stage "wizard".
        String out = run("/cyanotype function @s hello", "/cyanotype stage list Dev");
        has(out, "chat: Hello Dev");
        has(out, "Function 'hello' ran for 1 player(s)");
        has(out, "wizard");
    }

    @Test
    void reloadPicksUpAddedAndRemovedTreeFiles() throws Exception {
        Path extra = dir.resolve("config/cyanotype/trees/extra.snbt");
        Files.writeString(extra, "{id:\"extra\",input:\"minecraft:book\",nodes:[{id:\"a\",x:0,y:0},{id:\"b\",x:40,y:0}]}");
        // Reload reads the trees folder again, so a file added while the game runs is picked up.
        has(run("/cyanotype reload"), "tree(s) reloaded");
        has(run("/cyanotype tree list"), "extra  input=minecraft:book  nodes=2");
        Files.delete(extra);
        run("/cyanotype reload");
        // After the file is deleted, the next reload drops its tree.
        assertFalse(run("/cyanotype tree list").contains("extra"));
    }

    @Test
    void cyanoteamAcceptsDeclinesAndLeavesAnInvite() {
        class_3222 alex = h.server.method_3760().connect(new GameProfile(UUID.randomUUID(), "Alex"));
        ServerPlayNetworking.receive(alex, new Payloads.TeamAction("create", "Crew", ""));
        // The id Dev types in the /cyanoteam commands is the team's UUID as text.
        String id = TeamData.get(h.server).teamOf(alex.method_5667()).id.toString();
        String none = class_1074.method_4662("message.cyanotype.team_invite_none");
        ServerPlayNetworking.receive(alex, new Payloads.TeamAction("invite", "Dev", ""));
        // Once declined, the invite is gone, so the accept right after it finds no invite.
        has(run("/cyanoteam decline " + id, "/cyanoteam accept " + id), none);
        ServerPlayNetworking.receive(alex, new Payloads.TeamAction("invite", "Dev", ""));
        run("/cyanoteam accept " + id);
        assertTrue(alex.messages.contains("chat: " + class_1074.method_4662("message.cyanotype.team_joined", "Dev")), alex.messages::toString);
        // Dev is already in the team, so accepting again is refused.
        has(run("/cyanoteam accept " + id), class_1074.method_4662("message.cyanotype.team_exists"));
        run("/cyanoteam leave");
        assertTrue(alex.messages.contains("chat: " + class_1074.method_4662("message.cyanotype.team_left", "Dev")), alex.messages::toString);
        // Leaving does not bring back the invite that was used up, so there is still nothing to
        // accept.
        has(run("/cyanoteam accept " + id), none);
        // Disconnects Alex.
        h.server.method_3760().remove(alex);
    }
}
