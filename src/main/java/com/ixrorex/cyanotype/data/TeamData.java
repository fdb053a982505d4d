/*
 * Tracks player teams as saved world data. teams holds each Team by id in creation order, and
 * byMember maps each player to the id of their team. create, join, leave and disband update both
 * maps together and then call method_80 so the change gets written out. method_75 writes every
 * team with its members and names, and load rebuilds both maps, dropping repeated members and
 * empty teams.
 */
package com.ixrorex.cyanotype.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class TeamData extends class_18 {
    /**
     * members keeps join order, which leave and load rely on to pick the next leader; names holds
     * the display name stored with each member.
     */
    public static final class Team {
        public final UUID id;
        public String name;
        public UUID leader;
        public final LinkedHashSet<UUID> members = new LinkedHashSet<>();
        public final Map<UUID, String> names = new HashMap<>();
        public boolean share = true;
        public boolean memberInvite = false;

        Team(UUID id, String name, UUID leader) {
            this.id = id;
            this.name = name;
            this.leader = leader;
        }
    }

    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    /**
     * Reverse index that must stay in step with every team's members, or teamOf answers with a
     * stale team.
     */
    private final Map<UUID, UUID> byMember = new HashMap<>();

    /**
     * Returns the one shared instance stored under "cyanotype_teams", built empty by the
     * constructor or read back through load.
     */
    public static TeamData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(
                new class_18.class_8645<>(TeamData::new, TeamData::load, null), "cyanotype_teams");
    }

    public Team teamOf(UUID player) {
        UUID id = byMember.get(player);
        return id == null ? null : teams.get(id);
    }

    public Team byId(UUID id) {
        return teams.get(id);
    }

    public Team create(UUID leader, String leaderName, String name) {
        Team t = new Team(UUID.randomUUID(), name, leader);
        t.members.add(leader);
        t.names.put(leader, leaderName);
        teams.put(t.id, t);
        byMember.put(leader, t.id);
        method_80();
        return t;
    }

    /**
     * Expects a player who is on no team: byMember is overwritten, while any earlier team's
     * members set is left as it was.
     */
    public void join(Team t, UUID player, String name) {
        t.members.add(player);
        t.names.put(player, name);
        byMember.put(player, t.id);
        method_80();
    }

    /**
     * Returns the team the player left, or null if they had none. An emptied team is removed; if
     * the leader left, the earliest remaining member leads, so members A, B, C with A leaving
     * makes B leader.
     */
    public Team leave(UUID player) {
        Team t = teamOf(player);
        if (t == null) return null;
        t.members.remove(player);
        byMember.remove(player);
        if (t.members.isEmpty()) {
            teams.remove(t.id);
        } else if (t.leader.equals(player)) {
            t.leader = t.members.iterator().next();
        }
        method_80();
        return t;
    }

    public void disband(Team t) {
        // Only the index entries are removed; t keeps its own member set.
        for (UUID m : t.members) byMember.remove(m);
        teams.remove(t.id);
        method_80();
    }

    /**
     * For callers that change Team fields directly, such as name or share, so the edit is still
     * saved.
     */
    public void touch() {
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Team t : teams.values()) {
            class_2487 c = new class_2487();
            c.method_10566("id", class_2512.method_25929(t.id));
            c.method_10582("name", t.name);
            c.method_10566("leader", class_2512.method_25929(t.leader));
            c.method_10556("share", t.share);
            c.method_10556("member_invite", t.memberInvite);
            class_2499 ms = new class_2499();
            for (UUID m : t.members) {
                class_2487 mc = new class_2487();
                mc.method_10566("uuid", class_2512.method_25929(m));
                // "?" is written for a member whose name was never recorded.
                mc.method_10582("name", t.names.getOrDefault(m, "?"));
                ms.add(mc);
            }
            c.method_10566("members", ms);
            list.add(c);
        }
        tag.method_10566("teams", list);
        return tag;
    }

    public static TeamData load(class_2487 tag, class_7225.class_7874 registries) {
        TeamData d = new TeamData();
        // 10 is the compound tag type
        class_2499 list = tag.method_10554("teams", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            Team t = new Team(class_2512.method_25930(c.method_10580("id")), c.method_10558("name"),
                    class_2512.method_25930(c.method_10580("leader")));
            // A missing "share" key reads as true, matching the field default, while a missing
            // "member_invite" reads as false.
            t.share = !c.method_10545("share") || c.method_10577("share");
            t.memberInvite = c.method_10577("member_invite");
            class_2499 ms = c.method_10554("members", 10);
            for (int j = 0; j < ms.size(); j++) {
                UUID m = class_2512.method_25930(ms.method_10602(j).method_10580("uuid"));
                // a player belongs to at most one team; later duplicates are skipped
                if (!d.byMember.containsKey(m)) {
                    t.members.add(m);
                    t.names.put(m, ms.method_10602(j).method_10558("name"));
                    d.byMember.put(m, t.id);
                }
            }
            // A team left with no members is not kept, and a saved leader who is not among the
            // members is replaced by the first member.
            if (!t.members.isEmpty()) {
                if (!t.members.contains(t.leader)) t.leader = t.members.iterator().next();
                d.teams.put(t.id, t);
            }
        }
        return d;
    }
}
