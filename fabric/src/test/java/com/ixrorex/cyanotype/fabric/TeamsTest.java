/*
 * Tests teams on the Fabric start as two connected players would use them. Each team-screen action
 * goes through the server's networking receive path as a TeamAction payload, one tick runs, and
 * the console player's captured output is returned, while the second player's lines are read from
 * its messages list. The setup writes a four-node tree in which c is personal and d grants the
 * stage "smith", which the sharing test depends on. The first test takes a team through create,
 * invite, accept, kick, transfer, rename, a setting change and disband, and reads the saved teams
 * file after a save and again after stop.
 */
package com.ixrorex.cyanotype.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.cyanotype.api.CyanotypeApi;
import com.ixrorex.cyanotype.data.TeamData;
import com.ixrorex.cyanotype.network.Payloads;
import com.mojang.authlib.GameProfile;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Teams on the Fabric start: the team screen's actions (TeamAction) and /cyanoteam, between two players. */
class TeamsTest extends GameConsole {
    @BeforeEach
    void start() throws Exception {
        // Node b has no title, c is marked personal and d grants "smith"; the second test expects
        // c never to pass to a teammate and "smith" to reach an offline one.
        start(4, "trees/t.snbt", "{id:\"t\",input:\"minecraft:book\",nodes:[{id:\"a\",title:\"A\",x:0,y:0},"
                + "{id:\"b\",x:40,y:0},{id:\"c\",x:80,y:0,personal:1b},{id:\"d\",x:120,y:0,grant_stages:[\"smith\"]}]}");
    }

    /** A second player joins (the loader's join event included). */
    private class_3222 join(String name) {
        // The UUID is derived from the name's bytes, so joining "Alex" again after a removal gives
        // the same id, and the team and pending completions carry over.
        class_3222 p = h.server.method_3760().connect(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        // The join event is fired by hand, with a sender that routes payloads to this player, so
        // that login-time handling tied to it (such as the pending-completion notice) runs for the
        // new player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, payload -> ServerPlayNetworking.send(p, payload), h.server);
        return p;
    }

    /** The player's team screen sends an action; returns what the console player saw in the tick after. */
    private String act(class_3222 p, String op, String arg, String value) {
        // Clearing first means the returned text holds only what this action and its tick
        // produced.
        buf.reset();
        ServerPlayNetworking.receive(p, new Payloads.TeamAction(op, arg, value));
        h.tick(1);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static String tr(String key, Object... args) {
        // Expected texts are resolved from the same translation keys, so the assertions do not
        // depend on the wording in the language file.
        return class_1074.method_4662("message.cyanotype." + key, args);
    }

    private static void got(class_3222 p, String line) {
        // The lines of a non-console player are kept in its messages list, each prefixed "chat: "
        // or "actionbar: ".
        assertTrue(p.messages.contains(line), () -> "expected '" + line + "' in " + p.messages);
    }

    private TeamData.Team team(class_3222 p) {
        // Finds the team by the player's UUID; this is null when the player belongs to no team,
        // which the kick and disband checks assert.
        return TeamData.get(h.server).teamOf(p.method_5667());
    }

    @Test
    void theLeaderRunsTheTeamAndItIsSavedUnderTheWorld() throws Exception {
        class_3222 alex = join("Alex");
        // The name "  Old   Crew " becomes "Old Crew": the outer spaces are trimmed and the inner
        // run of spaces is collapsed to one.
        act(h.player, "create", "  Old   Crew ", "");
        assertEquals("Old Crew", team(h.player).name);
        // The lowercase "alex" still finds the player, and the reply uses the player's own name
        // "Alex".
        has(act(h.player, "invite", "alex", ""), "actionbar: " + tr("team_invite_sent", "Alex"));
        got(alex, "chat: " + tr("team_invited", "Dev", "Old Crew") + "  " + tr("team_accept") + " " + tr("team_decline"));
        // A second invite while the first is still pending is refused as a duplicate.
        has(act(h.player, "invite", "Alex", ""), "actionbar: " + tr("team_invite_dup", "Alex"));
        // Accepting names the inviting team by its id as a string.
        has(act(alex, "accept", team(h.player).id.toString(), ""), "chat: " + tr("team_joined", "Alex"));
        // Only the leader kicks; the kicked player is told.
        act(alex, "kick", h.player.method_5667().toString(), "");
        // A kick from a non-leader has no effect, so both members remain.
        assertEquals(2, team(h.player).members.size());
        has(act(h.player, "kick", alex.method_5667().toString(), ""), "actionbar: " + tr("team_left", "Alex"));
        got(alex, "chat: " + tr("team_kicked", "Old Crew"));
        assertNull(team(alex));
        // Alex has to rejoin before leadership can pass to him.
        act(h.player, "invite", "Alex", "");
        act(alex, "accept", team(h.player).id.toString(), "");
        // Leadership passes; the old leader may no longer rename.
        act(h.player, "transfer", alex.method_5667().toString(), "");
        has(act(h.player, "rename", "Dev's", ""), "actionbar: " + tr("team_not_leader"));
        act(alex, "rename", "Crew", "");
        // A name containing the section sign is refused with team_name_bad, and the name stays
        // "Crew", as the saved file shows.
        act(alex, "rename", "Cr\u00a7ew", "");
        got(alex, "actionbar: " + tr("team_name_bad"));
        act(alex, "set", "share", "false");
        h.server.save();
        class_2487 saved;
        try (InputStream in = Files.newInputStream(dir.resolve("w1/data/cyanotype_teams.dat"))) {
            // Reads the "data" compound, then its "teams" list of compound tags (type 10), then
            // the only team at index 0.
            saved = class_2507.method_10629(in, new class_2505(Long.MAX_VALUE)).method_10562("data").method_10554("teams", 10).method_10602(0);
        }
        assertEquals("Crew", saved.method_10558("name"));
        assertFalse(saved.method_10577("share"));
        assertEquals(2, saved.method_10554("members", 10).size());
        // Disbanding tells the other members and frees everyone.
        act(alex, "disband", "", "");
        got(h.player, "chat: " + tr("team_disbanded", "Crew"));
        assertNull(team(h.player));
        assertNull(team(alex));
        // Stopping saves once more; the file then holds an empty teams list, so a disbanded team
        // is removed from storage rather than left behind.
        stop();
        try (InputStream in = Files.newInputStream(dir.resolve("w1/data/cyanotype_teams.dat"))) {
            assertEquals(0, class_2507.method_10629(in, new class_2505(Long.MAX_VALUE)).method_10562("data").method_10554("teams", 10).size());
        }
    }

    @Test
    void aTeammatesCompletionIsSharedOnlineOfflineAndWhenSharingTurnsOn() throws Exception {
        class_3222 alex = join("Alex");
        act(h.player, "create", "Crew", "");
        act(h.player, "invite", "Alex", "");
        act(alex, "accept", team(h.player).id.toString(), "");
        // Completing a node for Dev also completes it for Alex, who is told Dev's name and the
        // node title "A".
        run("/cyanotype complete Dev t a");
        assertTrue(CyanotypeApi.isNodeDone(alex, "t", "a"));
        got(alex, "actionbar: " + tr("team_completed", "Dev", "A"));
        // Personal nodes stay with the player; with sharing off nothing passes until it is on again.
        run("/cyanotype complete Dev t c");
        act(h.player, "set", "share", "false");
        // b is completed while sharing is off, so Alex does not get it yet.
        run("/cyanotype complete Dev t b");
        assertFalse(CyanotypeApi.isNodeDone(alex, "t", "b"));
        // Switching sharing back on passes on what Dev completed while it was off, so b arrives,
        // but the personal node c still does not.
        act(h.player, "set", "share", "true");
        assertTrue(CyanotypeApi.isNodeDone(alex, "t", "b"));
        assertFalse(CyanotypeApi.isNodeDone(alex, "t", "c"));
        // An offline teammate gets the completion, its stage and its rewards on the next login.
        h.server.method_3760().remove(alex);
        run("/cyanotype complete Dev t d");
        alex = join("Alex");
        assertTrue(CyanotypeApi.isNodeDone(alex, "t", "d"));
        // On login Alex is told how many completions were waiting, here 1 (only d), and the stage
        // that d grants is applied as well.
        got(alex, "chat: " + tr("team_pending", 1));
        has(run("/cyanotype stage list Alex"), "smith");
    }
}
