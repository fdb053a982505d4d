/*
 * Manages player teams on the server: creating and changing them, invitations, and passing
 * research completions between members. Invitations and per-tick notification counters live only
 * in the static maps here, while team membership and progress are kept in TeamData and
 * ProgressData. action() is the entry point for every team operation from a player, and each
 * change ends by resending the state from stateTag() to the affected online members. When a member
 * of a sharing team completes a node, shareCompletion() applies it to online teammates at once and
 * queues notification batches that tick() flushes. For offline teammates it writes progress and a
 * pending queue that onLogin() replays through deliverPending(). catchUp() merges all members'
 * completions when a player joins a sharing team or sharing is turned on.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.network.ModNetwork;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Online teams: invites, membership and shared progress.
 *
 * When a member of a sharing team completes a node, the completion is pushed
 * to every teammate: online ones directly, offline ones through stored
 * completions, stages and a pending queue delivered on their next login.
 *
 * Joining (and switching a team's sharing ON) unions all members' completions
 * into everyone's progress, granting stages only (no pick rewards).
 */
public final class TeamService {

    private TeamService() {}

    /**
     * Invitation lifetime in milliseconds: 10 × 60 × 1000 = 600,000, which is ten minutes from the
     * moment the invite is sent.
     */
    private static final long INVITE_MS = 10 * 60 * 1000L;
    /**
     * Upper length of a team name after cleanName has trimmed it and collapsed its whitespace.
     */
    private static final int MAX_NAME = 24;

    /**
     * team is the id checked on accept and decline. teamName and fromName are copied at send time
     * and only displayed. expires is an absolute epoch-millisecond deadline.
     */
    private record Invite(UUID team, String teamName, String fromName, long expires) {}

    /**
     * Keyed by the invited player's UUID. Each list holds at most 10 entries, and the oldest is
     * dropped when an 11th arrives. Expired entries are pruned lazily when an invite is sent or
     * the state is built.
     */
    private static final Map<UUID, List<Invite>> INVITES = new HashMap<>();
    /**
     * A single-element int array used as a mutable counter of shared completions per recipient,
     * accumulated within one tick.
     */
    private static final Map<UUID, int[]> NOTIFY = new HashMap<>();
    /**
     * Holds {actor name, node title} of the most recent shared completion for each recipient.
     * Later completions in the same tick overwrite earlier ones.
     */
    private static final Map<UUID, String[]> NOTIFY_TEXT = new HashMap<>();

    /**
     * Empties all three in-memory maps, so pending invites and unflushed notifications are lost.
     * Persistent team data is untouched.
     */
    public static void clear() {
        INVITES.clear();
        NOTIFY.clear();
        NOTIFY_TEXT.clear();
    }

    public static TeamData.Team teamOf(MinecraftServer server, UUID player) {
        return TeamData.get(server).teamOf(player);
    }

    /** Other team members who should receive completions when {@code player}
     *  completes nodes (empty if solo, not shared, or the feature is off). */
    public static List<UUID> sharingWith(MinecraftServer server, UUID player) {
        // When the feature is off, this returns an empty list even if team data still exists, so
        // no completion is shared.
        if (!ServerSettings.teamsEnabled) return List.of();
        TeamData.Team team = TeamData.get(server).teamOf(player);
        // A team of one is treated like having no team, since nobody else would receive anything.
        if (team == null || !team.share || team.members.size() < 2) return List.of();
        // Copies the members into a fresh list so that removing the player does not touch the
        // team's own collection.
        List<UUID> out = new ArrayList<>(team.members);
        out.remove(player);
        return out;
    }

    /** Members of {@code player}'s team (self included); just the player when
     *  teams are off or the player has no team. */
    public static Set<UUID> membersOf(MinecraftServer server, UUID player) {
        TeamData.Team team = ServerSettings.teamsEnabled ? TeamData.get(server).teamOf(player) : null;
        // Set.copyOf returns an unmodifiable snapshot, so later membership changes do not show
        // through the returned set.
        return team == null ? Set.of(player) : Set.copyOf(team.members);
    }

    /**
     * Builds the full team view sent to the viewer's client: global settings, the viewer's team
     * and members, live invites, and teamless online players who can be invited.
     */
    public static class_2487 stateTag(class_3222 viewer) {
        MinecraftServer server = viewer.method_5682();
        TeamData td = TeamData.get(server);
        class_2487 tag = new class_2487();
        tag.method_10556("enabled", ServerSettings.teamsEnabled);
        tag.method_10569("max", ServerSettings.teamMax);
        TeamData.Team team = td.teamOf(viewer.method_5667());
        tag.method_10556("has", team != null);
        if (team != null) {
            tag.method_10582("id", team.id.toString());
            tag.method_10582("name", team.name);
            tag.method_10582("leader", team.leader.toString());
            tag.method_10556("share", team.share);
            tag.method_10556("member_invite", team.memberInvite);
            class_2499 ms = new class_2499();
            for (UUID m : team.members) {
                class_2487 mc = new class_2487();
                class_3222 other = server.method_3760().method_14602(m);
                mc.method_10582("u", m.toString());
                // Online members show their current profile name. Offline members fall back to the
                // name stored in team.names, or "?" if none was ever recorded.
                mc.method_10582("n", other != null ? other.method_7334().getName()
                        : team.names.getOrDefault(m, "?"));
                // "o" flags whether the member is online right now. This is why login and logout
                // resend the state to teammates.
                mc.method_10556("o", other != null);
                ms.add(mc);
            }
            tag.method_10566("members", ms);
        }
        class_2499 inv = new class_2499();
        List<Invite> mine = INVITES.get(viewer.method_5667());
        if (mine != null) {
            long now = System.currentTimeMillis();
            // Prunes the viewer's own list in place. It drops invites past their deadline and
            // invites whose team no longer exists, for example after a disband.
            mine.removeIf(i -> i.expires < now || td.byId(i.team) == null);
            for (Invite i : mine) {
                class_2487 ic = new class_2487();
                ic.method_10582("t", i.team.toString());
                ic.method_10582("tn", i.teamName);
                ic.method_10582("f", i.fromName);
                inv.add(ic);
            }
        }
        tag.method_10566("invites", inv);
        // invite candidates: online players without a team (capped)
        class_2499 cand = new class_2499();
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other == viewer || td.teamOf(other.method_5667()) != null) continue;
            // The size check comes after the filter, so the list holds at most 100 names, all of
            // them eligible.
            if (cand.size() >= 100) break;
            cand.add(class_2519.method_23256(other.method_7334().getName()));
        }
        tag.method_10566("candidates", cand);
        return tag;
    }

    public static void sync(class_3222 player) {
        Platform.sendToPlayer(player, new Payloads.SyncTeam(stateTag(player)));
    }

    /**
     * Resends the state to every online member except `except`. Passing null reaches all of them.
     */
    private static void syncTeam(MinecraftServer server, TeamData.Team team, UUID except) {
        for (UUID m : team.members) {
            if (m.equals(except)) continue;
            class_3222 other = server.method_3760().method_14602(m);
            if (other != null) sync(other);
        }
    }

    // ---- lifecycle hooks ----

    public static void onLogin(class_3222 sp) {
        MinecraftServer server = sp.method_5682();
        TeamData td = TeamData.get(server);
        TeamData.Team team = td.teamOf(sp.method_5667());
        if (team != null) {
            String n = sp.method_7334().getName();
            // Refreshes the stored display name when the player logs in under a changed name.
            // td.touch() is only called when the value actually differs.
            if (!n.equals(team.names.get(sp.method_5667()))) {
                team.names.put(sp.method_5667(), n);
                td.touch();
            }
        }
        // Pending deliveries run before sync, so the player's first team and progress updates
        // already include the queued completions.
        deliverPending(sp);
        sync(sp);
        if (team != null) syncTeam(server, team, sp.method_5667());
    }

    public static void onLogout(class_3222 sp) {
        // Drops any unflushed notification batch for the leaving player, so tick() does not try to
        // deliver it.
        NOTIFY.remove(sp.method_5667());
        NOTIFY_TEXT.remove(sp.method_5667());
        TeamData.Team team = TeamData.get(sp.method_5682()).teamOf(sp.method_5667());
        // Teammates are resent the state so their member lists can reflect the change in online
        // status.
        if (team != null) syncTeam(sp.method_5682(), team, sp.method_5667());
    }

    /** Batches the "X completed Y" notifications into one message + refresh
     *  per player per server tick. */
    public static void tick(MinecraftServer server) {
        // Fast path: most ticks have no shared completions.
        if (NOTIFY.isEmpty()) return;
        // Iterates over a copy of the entries so the maps are not being read while something could
        // change them. Both maps are cleared together at the end.
        for (var e : new ArrayList<>(NOTIFY.entrySet())) {
            class_3222 sp = server.method_3760().method_14602(e.getKey());
            String[] txt = NOTIFY_TEXT.get(e.getKey());
            // Entries for players who are no longer online are skipped here and then discarded by
            // the clear() calls below.
            if (sp == null) continue;
            ModNetwork.syncProgress(sp);
            ResearchService.playSharedSound(sp);
            int n = e.getValue()[0];
            // One completion shows "<actor> completed <title>". Several use the count with the
            // latest actor's name. For example, three shares from Alice in one tick send
            // team_completed_n with "Alice" and 3.
            if (n == 1 && txt != null) {
                sp.method_7353(class_2561.method_43469(
                        "message.cyanotype.team_completed", txt[0], txt[1])
                        .method_27692(class_124.field_1075), true);
            } else if (txt != null) {
                sp.method_7353(class_2561.method_43469(
                        "message.cyanotype.team_completed_n", txt[0], n)
                        .method_27692(class_124.field_1075), true);
            }
        }
        NOTIFY.clear();
        NOTIFY_TEXT.clear();
    }

    /** Called after {@code actor} completed {@code node}: share it with every
     *  other member of a sharing team. */
    public static void shareCompletion(class_3222 actor, ResearchTree tree,
                                       ResearchNode node, ProgressData pd, int[] picks) {
        MinecraftServer server = actor.method_5682();
        // Returns immediately unless the actor is in a sharing team of two or more members with
        // teams enabled.
        List<UUID> others = sharingWith(server, actor.method_5667());
        if (others.isEmpty()) return;
        // teamRewardsAll decides whether offline members later receive full node delivery ("R"
        // entries) or only stage grants ("S" entries).
        boolean rewards = ServerSettings.teamRewardsAll;
        String by = actor.method_7334().getName();
        // Falls back to the node id when the node has no title, so the notification never shows an
        // empty name.
        String title = node.title.isEmpty() ? node.id : node.title;
        for (UUID m : others) {
            class_3222 sp = server.method_3760().method_14602(m);
            if (sp != null) {
                // Only a true result from completeShared counts toward the batched notification,
                // so teammates who did not gain the node are not notified.
                if (ResearchService.completeShared(sp, tree, node, pd, picks, rewards)) {
                    int[] c = NOTIFY.computeIfAbsent(m, k -> new int[1]);
                    c[0]++;
                    NOTIFY_TEXT.put(m, new String[]{by, title});
                }
                continue;
            }
            // offline: record the completion now, deliver the rest on next login
            if (node.personal || tree.isBlocked(node, pd.done(m, tree.id)) || tree.isInactive(node, pd.done(m, tree.id))) continue;
            if (pd.done(m, tree.id).contains(node.id)) continue;
            // Progress and stages are written now, so the completion shows even before the member
            // logs in. Only the effects that need a live player are queued.
            pd.add(m, tree.id, node.id);
            pd.discover(m, tree.id);
            String auto = ResearchService.autoStage(tree.id, node.id);
            pd.addStage(m, auto);
            for (String st : node.grantStages) if (!st.isBlank()) pd.addStage(m, st.trim());
            if (rewards) {
                StringBuilder pk = new StringBuilder();
                // Picks are joined with commas. For example, {2,0,1} becomes "2,0,1", giving the
                // entry "R|<tree>|<node>|2,0,1". Null picks leave the last field empty.
                if (picks != null) for (int i = 0; i < picks.length; i++) pk.append(i == 0 ? "" : ",").append(picks[i]);
                pd.addPending(m, "R|" + tree.id + "|" + node.id + "|" + pk);
            } else {
                // In stage-only mode, the auto stage and each non-blank granted stage get their
                // own "S|" entry, replayed one by one on login.
                pd.addPending(m, "S|" + auto);
                for (String st : node.grantStages) if (!st.isBlank()) pd.addPending(m, "S|" + st.trim());
            }
        }
    }

    /**
     * Replays the queue written by shareCompletion and catchUp. "S|stage" grants a stage, and
     * "R|tree|node|picks" runs the full shared delivery.
     */
    private static void deliverPending(class_3222 sp) {
        ProgressData pd = ProgressData.get(sp.method_5682());
        // The queue is taken out as a whole, so each entry is processed at most once, even if it
        // fails.
        List<String> list = pd.takePending(sp.method_5667());
        if (list.isEmpty()) return;
        int nodes = 0;
        for (String e : list) {
            // The limit of 4 keeps any further "|" inside the picks field. "S|stage" splits into 2
            // parts, and "R|t|n|" into 4, with an empty last part.
            String[] parts = e.split("\\|", 4);
            try {
                if (parts[0].equals("S") && parts.length >= 2) {
                    ResearchService.grantStagePublic(sp, parts[1]);
                } else if (parts[0].equals("R") && parts.length >= 3) {
                    ResearchTree tree = TreeManager.get(parts[1]);
                    ResearchNode node = tree == null ? null : tree.node(parts[2]);
                    // Entries whose tree or node no longer exists are skipped silently and are not
                    // counted.
                    if (node == null) continue;
                    int[] picks = null;
                    if (parts.length >= 4 && !parts[3].isEmpty()) {
                        String[] ps = parts[3].split(",");
                        picks = new int[ps.length];
                        for (int i = 0; i < ps.length; i++) picks[i] = Integer.parseInt(ps[i].trim());
                    }
                    ResearchService.deliverShared(sp, tree, node, pd, picks);
                    nodes++;
                }
            } catch (RuntimeException ex) {
                LogUtils.getLogger().warn("Team delivery '{}' failed: {}", e, ex.toString());
            }
        }
        // Only "R" deliveries count toward the summary message. Stage-only entries grant silently.
        if (nodes > 0) {
            sp.method_43496(class_2561.method_43469("message.cyanotype.team_pending", nodes)
                    .method_27692(class_124.field_1075));
        }
        // The progress sync runs whenever the queue was non-empty, even when no node entry was
        // counted.
        ModNetwork.syncProgress(sp);
    }

    /** Union all members' completions into everyone (runs on share-enable and
     *  join). Stage grants are stored once and delivered to online members
     *  immediately; absent ones via the pending queue. */
    private static void catchUp(MinecraftServer server, TeamData.Team team) {
        ProgressData pd = ProgressData.get(server);
        // Handles each loaded tree independently. Completions of trees that are no longer loaded
        // are ignored.
        for (String treeId : TreeManager.ids()) {
            ResearchTree tree = TreeManager.get(treeId);
            if (tree == null) continue;
            Set<String> union = new HashSet<>();
            boolean disc = false;
            for (UUID m : team.members) {
                // Only node ids that still exist in the tree enter the union.
                for (String n : pd.done(m, treeId)) if (tree.node(n) != null) union.add(n);
                // If any member has discovered the tree, every member is marked as having
                // discovered it.
                disc |= pd.discovered(m).contains(treeId);
            }
            for (UUID m : team.members) {
                class_3222 sp = server.method_3760().method_14602(m);
                if (disc) pd.discover(m, treeId);
                for (String n : union) {
                    if (pd.done(m, treeId).contains(n)) continue;
                    ResearchNode node = tree.node(n);
                    // Blocked and inactive checks use m's completions at that moment, which
                    // include nodes added earlier in this same loop.
                    if (node.personal || tree.isBlocked(node, pd.done(m, treeId)) || tree.isInactive(node, pd.done(m, treeId))) continue;
                    pd.add(m, treeId, n);
                    String auto = ResearchService.autoStage(treeId, n);
                    List<String> stages = new ArrayList<>();
                    stages.add(auto);
                    for (String st : node.grantStages) if (!st.isBlank()) stages.add(st.trim());
                    for (String st : stages) {
                        pd.addStage(m, st);
                        // Online members receive each stage immediately. Offline members get an
                        // "S|" pending entry, never an "R" entry, so catching up never grants pick
                        // rewards.
                        if (sp != null) ResearchService.grantStagePublic(sp, st);
                        else pd.addPending(m, "S|" + st);
                    }
                }
            }
        }
        // Progress is synced once per online member after all trees are processed, rather than
        // once per node.
        for (UUID m : team.members) {
            class_3222 sp = server.method_3760().method_14602(m);
            if (sp != null) ModNetwork.syncProgress(sp);
        }
    }

    // ---- the action dispatcher ----

    private static void fail(class_3222 p, String key, Object... args) {
        p.method_7353(class_2561.method_43469(key, args).method_27692(class_124.field_1061), true);
    }

    /**
     * Trims the input and collapses runs of whitespace. For example, "  Blue   Fox " becomes "Blue
     * Fox". It returns null for control characters, the '§' sign, an empty result, or more than 24
     * characters.
     */
    private static String cleanName(String raw) {
        if (raw == null) return null;
        String n = raw.trim().replaceAll("\\s+", " ");
        for (int i = 0; i < n.length(); i++) {
            if (Character.isISOControl(n.charAt(i)) || n.charAt(i) == '§') return null;
        }
        return n.isEmpty() || n.length() > MAX_NAME ? null : n;
    }

    private static UUID parseId(String s) {
        // Malformed or null ids become null, and each caller treats that as "nothing to do".
        try { return UUID.fromString(s); } catch (RuntimeException e) { return null; }
    }

    /**
     * Runs a team operation named by op. arg carries the name, player or team id, or setting key,
     * and value is used only by "set". Unknown ops do nothing.
     */
    public static void action(class_3222 player, String op, String arg, String value) {
        // While teams are disabled, every op fails, and the state is resent so the client can show
        // the disabled view.
        if (!ServerSettings.teamsEnabled) {
            fail(player, "message.cyanotype.team_disabled");
            sync(player);
            return;
        }
        MinecraftServer server = player.method_5682();
        TeamData td = TeamData.get(server);
        TeamData.Team team = td.teamOf(player.method_5667());
        // leader is computed once from the team as it was before the operation.
        boolean leader = team != null && team.leader.equals(player.method_5667());
        switch (op) {
            case "refresh" -> sync(player);
            case "create" -> {
                if (team != null) { fail(player, "message.cyanotype.team_exists"); return; }
                String name = cleanName(arg);
                if (name == null) { fail(player, "message.cyanotype.team_name_bad"); return; }
                td.create(player.method_5667(), player.method_7334().getName(), name);
                // Creating a team discards every invite the creator had pending, since a player
                // can be in only one team.
                INVITES.remove(player.method_5667());
                sync(player);
            }
            case "invite" -> {
                if (team == null) { fail(player, "message.cyanotype.team_not_in"); return; }
                // Non-leaders may invite only when the team has member invites enabled.
                if (!leader && !team.memberInvite) { fail(player, "message.cyanotype.team_not_leader"); return; }
                if (team.members.size() >= ServerSettings.teamMax) {
                    fail(player, "message.cyanotype.team_full", ServerSettings.teamMax);
                    return;
                }
                String want = arg == null ? "" : arg.trim();
                // Looks for an online player by name first. If none matches, it falls back to a
                // GameProfile lookup by name, which lets offline players be invited too.
                class_3222 online = server.method_3760().method_14566(want);
                UUID target = null;
                String tname = want;
                if (online != null) { target = online.method_5667(); tname = online.method_7334().getName(); }
                else if (server.method_3793() != null && !want.isEmpty()) {
                    Optional<GameProfile> gp = server.method_3793().method_14515(want);
                    if (gp.isPresent()) { target = gp.get().getId(); tname = gp.get().getName(); }
                }
                if (target == null) { fail(player, "message.cyanotype.team_player_unknown", want); return; }
                if (target.equals(player.method_5667())) { fail(player, "message.cyanotype.team_self"); return; }
                if (td.teamOf(target) != null) { fail(player, "message.cyanotype.team_target_in_team", tname); return; }
                // Any existing invites are pruned of expired entries before the duplicate check,
                // so an expired invite from this team does not block a new one.
                List<Invite> list = INVITES.computeIfAbsent(target, k -> new ArrayList<>());
                long now = System.currentTimeMillis();
                list.removeIf(i -> i.expires < now);
                for (Invite i : list) if (i.team.equals(team.id)) {
                    fail(player, "message.cyanotype.team_invite_dup", tname); return;
                }
                // With 10 live invites already present, the oldest is dropped to make room for
                // this one.
                if (list.size() >= 10) list.remove(0);
                list.add(new Invite(team.id, team.name, player.method_7334().getName(), now + INVITE_MS));
                player.method_7353(class_2561.method_43469(
                        "message.cyanotype.team_invite_sent", tname).method_27692(class_124.field_1075), true);
                if (online != null) {
                    // The clickable buttons run "/cyanoteam accept|decline <team id>" as the
                    // invited player. Offline targets only see the invite through stateTag on a
                    // later sync.
                    class_2561 accept =
                            class_2561.method_43471("message.cyanotype.team_accept")
                                    .method_27696(class_2583.field_24360.method_10977(class_124.field_1060).method_10982(true)
                                            .method_10958(new class_2558(class_2558.class_2559.field_11750,
                                                    "/cyanoteam accept " + team.id)));
                    class_2561 decline =
                            class_2561.method_43471("message.cyanotype.team_decline")
                                    .method_27696(class_2583.field_24360.method_10977(class_124.field_1061).method_10982(true)
                                            .method_10958(new class_2558(class_2558.class_2559.field_11750,
                                                    "/cyanoteam decline " + team.id)));
                    online.method_43496(class_2561.method_43469(
                            "message.cyanotype.team_invited", player.method_7334().getName(), team.name)
                            .method_27692(class_124.field_1075)
                            .method_10852(class_2561.method_43470("  ")).method_10852(accept)
                            .method_10852(class_2561.method_43470(" ")).method_10852(decline));
                    sync(online);
                }
            }
            case "accept" -> {
                if (team != null) { fail(player, "message.cyanotype.team_exists"); return; }
                UUID id = parseId(arg);
                TeamData.Team t = id == null ? null : td.byId(id);
                List<Invite> list = INVITES.get(player.method_5667());
                long now = System.currentTimeMillis();
                // The invite must name this team id and still be within its deadline, and the team
                // must still exist. A missing list or team fails the same way.
                boolean ok = t != null && list != null && list.stream()
                        .anyMatch(i -> i.team.equals(id) && i.expires >= now);
                if (!ok) { fail(player, "message.cyanotype.team_invite_none"); sync(player); return; }
                // The member cap is checked again at acceptance, because other players may have
                // joined since the invite was sent.
                if (t.members.size() >= ServerSettings.teamMax) {
                    fail(player, "message.cyanotype.team_full", ServerSettings.teamMax);
                    return;
                }
                td.join(t, player.method_5667(), player.method_7334().getName());
                // Joining clears all of the player's invites, not only the accepted one.
                INVITES.remove(player.method_5667());
                for (UUID m : t.members) {
                    class_3222 other = server.method_3760().method_14602(m);
                    if (other != null && other != player) other.method_43496(
                            class_2561.method_43469("message.cyanotype.team_joined",
                                    player.method_7334().getName()).method_27692(class_124.field_1075));
                }
                // Catch-up runs only for sharing teams, and after join() so the new member is part
                // of the union.
                if (t.share) catchUp(server, t);
                syncTeam(server, t, null);
            }
            case "decline" -> {
                UUID id = parseId(arg);
                List<Invite> list = INVITES.get(player.method_5667());
                // Declining removes every invite from that team. Unknown ids or a missing list
                // leave the state unchanged, but it is still resent.
                if (list != null && id != null) list.removeIf(i -> i.team.equals(id));
                sync(player);
            }
            case "leave" -> {
                if (team == null) return;
                String me = player.method_7334().getName();
                td.leave(player.method_5667());
                for (UUID m : team.members) {
                    class_3222 other = server.method_3760().method_14602(m);
                    if (other != null) other.method_43496(
                            class_2561.method_43469("message.cyanotype.team_left", me)
                                    .method_27692(class_124.field_1075));
                }
                sync(player);
                // The team view is resent to the remaining members only while the team still has
                // any.
                if (!team.members.isEmpty()) syncTeam(server, team, null);
            }
            case "kick" -> {
                if (team == null || !leader) { fail(player, "message.cyanotype.team_not_leader"); return; }
                UUID id = parseId(arg);
                // Invalid ids, self-kicks and non-members are ignored without a message.
                if (id == null || id.equals(player.method_5667()) || !team.members.contains(id)) return;
                // The kicked player's name is read before td.leave, so the message can use the
                // stored name even when they are offline.
                String nm = team.names.getOrDefault(id, "?");
                td.leave(id);
                class_3222 other = server.method_3760().method_14602(id);
                if (other != null) {
                    other.method_43496(class_2561.method_43469(
                            "message.cyanotype.team_kicked", team.name).method_27692(class_124.field_1061));
                    sync(other);
                }
                player.method_7353(class_2561.method_43469(
                        "message.cyanotype.team_left", nm).method_27692(class_124.field_1075), true);
                syncTeam(server, team, null);
            }
            case "transfer" -> {
                if (team == null || !leader) { fail(player, "message.cyanotype.team_not_leader"); return; }
                UUID id = parseId(arg);
                // The new leader must be a current member. Choosing yourself just resends the
                // state.
                if (id == null || !team.members.contains(id)) return;
                team.leader = id;
                td.touch();
                syncTeam(server, team, null);
            }
            case "rename" -> {
                if (team == null || !leader) { fail(player, "message.cyanotype.team_not_leader"); return; }
                String name = cleanName(arg);
                if (name == null) { fail(player, "message.cyanotype.team_name_bad"); return; }
                team.name = name;
                td.touch();
                syncTeam(server, team, null);
            }
            case "set" -> {
                if (team == null || !leader) { fail(player, "message.cyanotype.team_not_leader"); return; }
                // Any value other than the exact string "true" turns the setting off.
                boolean v = "true".equals(value);
                if ("share".equals(arg)) {
                    boolean was = team.share;
                    team.share = v;
                    td.touch();
                    // Catch-up runs only on an off-to-on change of sharing, so sending "true"
                    // again does not merge progress a second time.
                    if (v && !was) catchUp(server, team);
                } else if ("member_invite".equals(arg)) {
                    team.memberInvite = v;
                    td.touch();
                }
                syncTeam(server, team, null);
            }
            case "disband" -> {
                if (team == null || !leader) { fail(player, "message.cyanotype.team_not_leader"); return; }
                // The members are copied before td.disband, so the notification loop does not
                // depend on what disband does to the team's member list.
                List<UUID> was = new ArrayList<>(team.members);
                td.disband(team);
                for (UUID m : was) {
                    class_3222 other = server.method_3760().method_14602(m);
                    if (other == null) continue;
                    // Every online former member is resent the state. Only the members other than
                    // the leader get the disband message.
                    if (other != player) other.method_43496(class_2561.method_43469(
                            "message.cyanotype.team_disbanded", team.name).method_27692(class_124.field_1061));
                    sync(other);
                }
            }
            default -> { }
        }
    }
}
