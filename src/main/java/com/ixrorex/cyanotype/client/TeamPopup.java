/*
 * Builds the team popup from the shared ClientData.TEAM state. build() recreates the footer
 * buttons and either the in-team or the no-team widgets, then registers a layout pass that
 * positions those widgets and refills the draw callbacks that renderContent replays each frame.
 * Every user action goes to the server as a TeamAction payload through act(), and nothing is
 * changed locally. tick() asks for a refresh every 200 ticks. When teamVersion moves, it compares
 * a string signature of the team state to choose between a full rebuild, which keeps typed text
 * and focus, and a plain relayout.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_7532;

/**
 * Your team. With a team the popup lists the roster, renaming, membership and
 * settings; without one it shows pending invites and team creation. Team state
 * is read from {@link ClientData.TeamView} and refreshed every 200 ticks.
 */
class TeamPopup extends Popup {
    // Per-build draw callbacks and layout passes.
    private final List<Consumer<class_332>> draws = new ArrayList<>();
    /**
     * Layout passes registered by build(). Each one clears and refills draws, so layout() has to
     * run before renderContent shows current content.
     */
    private final List<Runnable> layouts = new ArrayList<>();
    /**
     * Parallel lists: chipBoxes[i] holds the x, y, width and height of the chip whose name is
     * chipNames[i]. Both are refilled by the in-team layout pass and read for drawing, hover and
     * clicks.
     */
    private final List<int[]> chipBoxes = new ArrayList<>();
    private final List<String> chipNames = new ArrayList<>();
    // Widgets are recreated on rebuild; typed text and focus are carried over.
    private UiField fName, fInvite;
    private UiButton bClose, bLeave, bDisband;
    private UiToggle tShare, tMemberInvite;
    /**
     * The teamVersion recorded by the last build or signature check; it stays -1 until build()
     * records one.
     */
    private int builtVersion = -1;
    private String keepName = "", keepInvite = "";
    /**
     * Index into chipNames under the mouse, recomputed every frame in renderContent; -1 when no
     * chip is hovered.
     */
    private int hoveredChip = -1;

    TeamPopup(ResearchScreen host) {
        super(host, class_2561.method_43471("gui.cyanotype.team"));
        // Asks the server for fresh team data as soon as the popup opens.
        act("refresh", "");
    }

    @Override int prefW() { return 460; }
    @Override String helpSection() { return "teams"; }
    @Override int prefH() { return 420; }
    @Override int footerH() { return 30; }

    /**
     * UUID string of the local player, or an empty string when no player is present.
     */
    private static String me() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null ? "" : p.method_5667().toString();
    }

    /**
     * Recreates every widget from the current team state while keeping what was typed and which
     * field had focus. Text is saved into keepName and keepInvite before init() because build()
     * seeds the new fields from them. Focus then goes back with the invite field taking
     * precedence, and relayout positions the new widgets.
     */
    void rebuild() {
        boolean inv = fInvite != null && fInvite.method_25370();
        boolean nm = fName != null && fName.method_25370();
        if (fName != null) keepName = fName.method_1882();
        if (fInvite != null) keepInvite = fInvite.method_1882();
        init();
        if (inv && fInvite != null) fInvite.method_25365(true);
        else if (nm && fName != null) fName.method_25365(true);
        relayout();
    }

    private String builtSig = "";
    private int ticks;

    /** Full snapshot of team state (membership, roster pairs, invites, settings, rewards). */
    private static String signature() {
        ClientData.TeamView T = ClientData.TEAM;
        StringBuilder sb = new StringBuilder()
            .append(T.has).append('|').append(T.id).append('|').append(T.name).append('|')
            .append(T.leader).append('|').append(T.share).append(T.memberInvite).append('|')
            .append(ClientData.teamRewardsAll);
        // Each member contributes its uuid, name and online flag, so a member going online or
        // offline also changes the signature.
        for (ClientData.Member m : T.members) sb.append('|').append(m.uuid()).append(m.name()).append(m.online());
        for (ClientData.Invite i : T.invites) sb.append('|').append(i.team());
        return sb.toString();
    }

    @Override void tick() {
        // Every 200 ticks the server is asked to resend team state.
        if (++ticks % 200 == 0) act("refresh", "");
        if (builtVersion == ClientData.teamVersion) return;
        // A new version with an identical signature only adopts the version and relayouts, so
        // widgets, focus and typed text stay untouched. Any signature difference rebuilds.
        if (!signature().equals(builtSig)) rebuild();
        else { builtVersion = ClientData.teamVersion; relayout(); }
    }

    private void act(String op, String arg) { act(op, arg, ""); }
    /**
     * Every team operation goes out here as an op name plus two string arguments; the two-argument
     * overload sends an empty third.
     */
    private void act(String op, String arg, String arg2) { Platform.sendToServer(new Payloads.TeamAction(op, arg, arg2)); }

    /** Label button already on the scrolled region; caller positions via layouts. */
    private UiButton labelBtn(String key, int w, Runnable r) {
        // Created at 0,0; the real position is set later by a layout pass through pb.
        UiButton b = new UiButton(0, 0, w, 20, null, null, r).label(() -> class_2561.method_43471(key)).silent();
        scrolled.add(b);
        return b;
    }

    private UiButton iconBtn(String icon, String tipKey, Runnable r) {
        UiButton b = new UiButton(0, 0, 20, 20, icon, class_2561.method_43471(tipKey), r);
        scrolled.add(b);
        return b;
    }

    @Override void build() {
        // Recording the version and signature here keeps tick() from rebuilding again for the
        // state this build already reflects.
        builtVersion = ClientData.teamVersion;
        builtSig = signature();
        // Drops the callbacks and layout passes of the previous build, which captured that build's
        // widgets and team data.
        draws.clear();
        layouts.clear();
        ClientData.TeamView T = ClientData.TEAM;
        boolean lead = T.amLeader(me());

        bClose = new UiButton(0, 0, 80, 20, null, null, this::close).label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bClose);
        // Resets every optional widget so that layout(), onEnter and mouseClicked see null for
        // widgets the current mode does not create.
        bLeave = null;
        bDisband = null;
        fName = null;
        fInvite = null;
        tShare = null;
        tMemberInvite = null;

        if (T.has) {
            // Leaving, and disbanding below, only act after a ConfirmPopup. The confirm text reads
            // the team name from ClientData.TEAM at click time.
            bLeave = new UiButton(0, 0, 110, 20, null, null,
                () -> host.openPopup(new ConfirmPopup(host, class_2561.method_43471("gui.cyanotype.team_leave"),
                    class_2561.method_43469("gui.cyanotype.team_leave_confirm", ClientData.TEAM.name), () -> act("leave", "")))).label(() -> class_2561.method_43471("gui.cyanotype.team_leave")).silent();
            fixed.add(bLeave);
            if (lead) {
                bDisband = new UiButton(0, 0, 100, 20, null, null,
                    () -> host.openPopup(new ConfirmPopup(host, class_2561.method_43471("gui.cyanotype.team_disband"),
                        class_2561.method_43469("gui.cyanotype.team_disband_confirm", ClientData.TEAM.name), () -> act("disband", "")))).label(() -> class_2561.method_43471("gui.cyanotype.team_disband")).silent();
                fixed.add(bDisband);
            }
            buildTeam(T, lead);
        } else {
            buildNoTeam(T);
        }
    }

    /** No team: pending invites, then create a new one. */
    private void buildNoTeam(ClientData.TeamView T) {
        List<UiButton[]> inv = new ArrayList<>();
        // One accept/decline pair per invite, kept in inv at the same index as T.invites so the
        // layout pass can find each row's buttons.
        for (ClientData.Invite i : T.invites) {
            UiButton yes = labelBtn("gui.cyanotype.team_accept", 80, () -> act("accept", i.team()));
            UiButton no = iconBtn("icon_close", "gui.cyanotype.team_decline", () -> act("decline", i.team()));
            inv.add(new UiButton[]{yes, no});
        }
        fName = new UiField(font, class_2561.method_43471("gui.cyanotype.team_name_hint").getString(), keepName, 24);
        scrolled.add(fName);
        UiButton create = labelBtn("gui.cyanotype.team_create", 120, this::create);

        // Stacks the optional invites section, the create header and hint, the name field with its
        // create button, and the rewards note from top to bottom. Each row adds its height to yy.
        layouts.add(() -> {
            int px = cx() + 6, pw = cw() - 12;
            // Starting from cy() - scroll moves all content up as the view scrolls.
            int yy = cy() - scroll + 4;
            // Draw callbacks are rebuilt on every layout so their coordinates follow scroll and
            // resize.
            draws.clear();
            if (!T.invites.isEmpty()) {
                yy += section("gui.cyanotype.team_invites", px, yy, pw);
                for (int k = 0; k < T.invites.size(); k++) {
                    ClientData.Invite entry = T.invites.get(k);
                    int ry = yy;
                    draws.add(g -> {
                        g.method_25294(px, ry, px + pw, ry + 26, UiFx.ROW);
                        // Team name and inviter are trimmed to pw - 230 pixels to leave room for
                        // the buttons on the right.
                        g.method_51433(font, font.method_27523(entry.teamName(), pw - 230), px + 8, ry + 4, UiFx.LINE_WHITE, false);
                        g.method_51433(font, font.method_27523(
                            class_2561.method_43469("gui.cyanotype.team_invite_from", entry.from()).getString(), pw - 230), px + 8, ry + 15, UiFx.DIM, false);
                    });
                    // Accept spans px+pw-112 to px+pw-32 and decline spans px+pw-28 to px+pw-8,
                    // both 3 px into the 26 px row. Rows advance by 30.
                    pb(inv.get(k)[0], px + pw - 112, ry + 3, 80);
                    pb(inv.get(k)[1], px + pw - 28, ry + 3, 20);
                    yy += 30;
                }
                yy += 6;
            }
            yy += section("gui.cyanotype.team_create", px, yy, pw);
            yy += paragraph("gui.cyanotype.team_none_hint", px, yy, pw);
            pf(fName, px, yy, pw - 130);
            pb(create, px + pw - 120, yy, 120);
            // Re-evaluated on each layout, which typing and deleting trigger, so create is enabled
            // only while the trimmed name is non-empty.
            create.field_22763 = !fName.method_1882().trim().isEmpty();
            yy += 30;
            yy += paragraph(ClientData.teamRewardsAll ? "gui.cyanotype.team_rewards_all"
                        : "gui.cyanotype.team_rewards_first", px, yy, pw);
            // Content height is measured from the unscrolled top, so it does not change with
            // scroll; 6 px pads the bottom.
            contentHeight = yy - (cy() - scroll) + 6;
        });
    }

    private void create() {
        String n = fName.method_1882().trim();
        // Enter reaches this even while the create button is disabled, so an empty name plays the
        // error sound instead of sending.
        if (n.isEmpty()) { Sounds.play(ModRegistry.UI_ERROR); return; }
        act("create", n);
        Sounds.play(ModRegistry.UI_CLICK);
    }

    /** In a team: name, roster, invites, settings, rewards note. */
    private void buildTeam(ClientData.TeamView T, boolean lead) {
        // A name kept from before a rebuild wins over the team's current name; with nothing kept,
        // the field starts with the current name.
        fName = new UiField(font, class_2561.method_43471("gui.cyanotype.team_name_hint").getString(),
            keepName.isEmpty() ? T.name : keepName, 24);
        UiButton rename = null;
        if (lead) {
            scrolled.add(fName);
            rename = labelBtn("gui.cyanotype.team_rename", 100, () -> {
                String n = fName.method_1882().trim();
                // Sends nothing when the trimmed name is empty or equal to the current team name.
                if (!n.isEmpty() && !n.equals(ClientData.TEAM.name)) act("rename", n);
            });
        } else fName = null; // members get a read-only label instead
        UiButton fRename = rename;

        // Roster row actions, lead only, never on the leader's own row.
        List<UiButton[]> mrow = new ArrayList<>();
        // mrow gets one entry per member at the same index as T.members. make and kick are either
        // both set or both null, so the layout pass checks only the first.
        for (ClientData.Member m : T.members) {
            UiButton make = null, kick = null;
            if (lead && !m.leader()) {
                make = iconBtn("icon_crown", "gui.cyanotype.team_make_leader", () -> act("transfer", m.uuid()));
                kick = iconBtn("icon_close", "gui.cyanotype.team_kick", () -> act("kick", m.uuid()));
            }
            mrow.add(new UiButton[]{make, kick});
        }

        // Non-leaders can invite only when the memberInvite setting is on; otherwise fInvite stays
        // null and the layout shows an explanatory paragraph instead.
        boolean canInvite = lead || T.memberInvite;
        UiButton invite = null;
        if (canInvite) {
            fInvite = new UiField(font, class_2561.method_43471("gui.cyanotype.team_invite_hint").getString(), keepInvite, 16);
            fInvite.method_1890(v -> v.matches("[A-Za-z0-9_]{0,16}")); // MC name alphabet only
            scrolled.add(fInvite);
            invite = labelBtn("gui.cyanotype.team_invite_btn", 100, this::invite);
        }
        UiButton fInviteBtn = invite;

        // Settings: lead edits, others read-only.
        if (lead) {
            tShare = new UiToggle(class_2561.method_43471("gui.cyanotype.team_share"),
                class_2561.method_43471("gui.cyanotype.team_share.hint"),
                () -> ClientData.TEAM.share, () -> act("set", "share", String.valueOf(!ClientData.TEAM.share)));
            tMemberInvite = new UiToggle(class_2561.method_43471("gui.cyanotype.team_member_invite"),
                class_2561.method_43471("gui.cyanotype.team_member_invite.hint"),
                () -> ClientData.TEAM.memberInvite, () -> act("set", "member_invite", String.valueOf(!ClientData.TEAM.memberInvite)));
            scrolled.add(tShare);
            scrolled.add(tMemberInvite);
        }

        layouts.add(() -> {
            int px = cx() + 6, pw = cw() - 12;
            int yy = cy() - scroll + 4;
            draws.clear();
            chipBoxes.clear();
            chipNames.clear();

            // The leader edits the name in a field; other members see it as a 16 px line of plain
            // text.
            if (lead) {
                yy += section("gui.cyanotype.team_name", px, yy, pw);
                pf(fName, px, yy, pw - 108);
                pb(fRename, px + pw - 100, yy, 100);
                yy += 28;
            } else {
                int ty = yy;
                draws.add(g -> g.method_51433(font, font.method_27523(T.name, pw), px, ty + 2, UiFx.CY4, false));
                yy += 16;
            }

            // Header text is passed raw because it is formatted with the member count and T.max.
            yy += section(null, px, yy, pw, class_2561.method_43469("gui.cyanotype.team_members", T.members.size(), T.max).getString());
            for (int k = 0; k < T.members.size(); k++) {
                ClientData.Member m = T.members.get(k);
                int ry = yy;
                draws.add(g -> drawMember(g, m, px, ry, pw));
                UiButton[] bs = mrow.get(k);
                if (bs[0] != null) {
                    // Crown and kick buttons sit at px+pw-52 and px+pw-28, each 20 px wide with a
                    // 4 px gap.
                    pb(bs[0], px + pw - 52, ry + 3, 20);
                    pb(bs[1], px + pw - 28, ry + 3, 20);
                }
                yy += 30;
            }
            yy += 6;

            yy += section("gui.cyanotype.team_invite", px, yy, pw);
            if (fInviteBtn != null) {
                pf(fInvite, px, yy, pw - 108);
                pb(fInviteBtn, px + pw - 100, yy, 100);
                // Enabled whenever the field has any text; the field's filter already rules out
                // spaces.
                fInviteBtn.field_22763 = !fInvite.method_1882().isEmpty();
                yy += 26;
                // Filter the candidate list client-side by the typed text.
                String q = fInvite.method_1882().toLowerCase(Locale.ROOT);
                // Chips flow left to right below the field, wrapping to a new row 18 px lower when
                // the next chip would pass the right edge px+pw.
                int cx0 = px, cy0 = yy;
                for (String n : T.candidates) {
                    if (!q.isEmpty() && !n.toLowerCase(Locale.ROOT).contains(q)) continue;
                    // A chip is the name's width plus 6 px padding on each side.
                    int cw = font.method_1727(n) + 12;
                    if (cx0 + cw > px + pw) { cx0 = px; cy0 += 18; }
                    // Rows start 0, 18, 36 and 54 px below yy. A chip that would start at 72 stops
                    // the loop, and the remaining candidates are not shown.
                    if (cy0 - yy > 54) break; // keep chips within 4 rows
                    chipBoxes.add(new int[]{cx0, cy0, cw, 16});
                    chipNames.add(n);
                    cx0 += cw + 4;
                }
                int hy = yy;
                if (chipNames.isEmpty()) draws.add(g -> g.method_51439(font, class_2561.method_43471("gui.cyanotype.team_no_candidates"), px, hy + 2, UiFx.DIM, false));
                else draws.add(this::drawChips);
                // yy moves to the last chip row plus 20, or 14 past the no-candidates line, and
                // then adds an 8 px gap.
                yy = (chipNames.isEmpty() ? yy + 14 : cy0 + 20) + 8;
            } else {
                yy += paragraph("gui.cyanotype.team_invite_no", px, yy, pw) + 4;
            }

            yy += section("gui.cyanotype.team_settings", px, yy, pw);
            if (lead) {
                // Each toggle's height comes from the widget itself, plus 2 px spacing.
                pbToggle(tShare, px, yy, pw); yy += tShare.method_25364() + 2;
                pbToggle(tMemberInvite, px, yy, pw); yy += tMemberInvite.method_25364() + 2;
            } else {
                int sy = yy;
                draws.add(g -> {
                    g.method_51433(font, class_2561.method_43471("gui.cyanotype.team_share").getString()
                        + ": " + class_2561.method_43471(T.share ? "gui.cyanotype.team_on" : "gui.cyanotype.team_off").getString(), px, sy, UiFx.LINE_WHITE, false);
                    g.method_51433(font, class_2561.method_43471("gui.cyanotype.team_member_invite").getString()
                        + ": " + class_2561.method_43471(T.memberInvite ? "gui.cyanotype.team_on" : "gui.cyanotype.team_off").getString(), px, sy + 12, UiFx.LINE_WHITE, false);
                });
                yy += 28;
            }

            yy += paragraph(ClientData.teamRewardsAll ? "gui.cyanotype.team_rewards_all"
                    : "gui.cyanotype.team_rewards_first", px, yy, pw);
            contentHeight = yy - (cy() - scroll) + 6;
        });
    }

    private void invite() {
        String n = fInvite.method_1882().trim();
        if (n.isEmpty()) { Sounds.play(ModRegistry.UI_ERROR); return; }
        act("invite", n);
        // Clearing both the field and keepInvite keeps a later rebuild from putting the sent name
        // back.
        fInvite.method_1852("");
        keepInvite = "";
    }

    /**
     * Places a toggle at full width at py. vis decides whether it is visible for that vertical
     * span.
     */
    private void pbToggle(UiToggle t, int px, int py, int pw) {
        t.method_48229(px, py);
        t.method_25358(pw);
        t.field_22764 = vis(py, t.method_25364());
    }

    /** Section header text and rule at py. Returns row height. */
    private int section(String key, int px, int py, int pw) { return section(key, px, py, pw, null); }
    private int section(String key, int px, int py, int pw, String raw) {
        // Uses the translated key unless raw text is given. The 1 px divider starts 6 px after the
        // text and runs to the right edge.
        String s = raw != null ? raw : class_2561.method_43471(key).getString();
        draws.add(g -> {
            g.method_51433(font, s, px, py, UiFx.CY3, false);
            g.method_25294(px + font.method_1727(s) + 6, py + 4, px + pw, py + 5, UiFx.DIVIDER);
        });
        return 16;
    }

    /** Wrapped hint; returns drawn height, scrolls with content. */
    private int paragraph(String key, int px, int py, int pw) {
        // Wrapped once per layout at width pw; each line takes 10 px plus a 6 px trailer, so 3
        // lines return 36.
        List<class_5481> lines = font.method_1728(class_2561.method_43471(key), pw);
        draws.add(g -> {
            int yy = py;
            for (class_5481 l : lines) { g.method_51430(font, l, px, yy, UiFx.DIM, false); yy += 10; }
        });
        return lines.size() * 10 + 6;
    }

    /** Invite-candidate chips, laid out in {@link #chipBoxes}. */
    private void drawChips(class_332 g) {
        for (int i = 0; i < chipNames.size(); i++) {
            int[] b = chipBoxes.get(i);
            // The hovered chip switches to the hover fill, an accent bottom edge and white text.
            boolean hot = i == hoveredChip;
            g.method_25294(b[0], b[1], b[0] + b[2], b[1] + b[3], hot ? UiFx.ROW_HOVER : UiFx.ROW);
            g.method_25294(b[0], b[1] + b[3] - 1, b[0] + b[2], b[1] + b[3], hot ? UiFx.CY3 : UiFx.EDGE_DIM);
            g.method_51433(font, chipNames.get(i), b[0] + 6, b[1] + 4, hot ? UiFx.WHITE : UiFx.TEXT_SOFT, false);
        }
    }

    /** Roster row: avatar + name + online dot + optional crown and leader label. */
    private void drawMember(class_332 g, ClientData.Member m, int px, int ry, int pw) {
        g.method_25294(px, ry, px + pw, ry + 26, UiFx.ROW);
        // Leader rows get a 2 px gold bar on the left edge.
        if (m.leader()) g.method_25294(px, ry, px + 2, ry + 26, UiFx.GOLD);

        class_640 info = null;
        class_634 conn = class_310.method_1551().method_1562();
        // Only online members are looked up in the connection's player list. An unparsable uuid or
        // a missing entry leaves info null, and the unknown-head sprite is drawn instead.
        if (conn != null && m.online()) {
            try { info = conn.method_2871(UUID.fromString(m.uuid())); } catch (IllegalArgumentException ignored) {}
        }
        if (info != null) class_7532.method_52722(g, info.method_52810(), px + 8, ry + 5, 16);
        else g.method_52706(ResearchScreen.spr("head_unknown"), px + 8, ry + 5, 16, 16);

        int tx = px + 30;
        // The name is trimmed to pw - 140 pixels so it stays clear of the leader label on the
        // right.
        g.method_51433(font, font.method_27523(m.name(), pw - 140), tx, ry + 4, m.online() ? UiFx.LINE_WHITE : UiFx.DIM, false);
        String sub = class_2561.method_43471(m.online() ? "gui.cyanotype.team_online" : "gui.cyanotype.team_offline").getString();
        g.method_25294(tx, ry + 17, tx + 4, ry + 21, m.online() ? UiFx.GREEN : UiFx.DISABLED);
        g.method_51433(font, sub, tx + 8, ry + 15, m.online() ? UiFx.GREEN_DIM : UiFx.DIM, false);

        if (m.leader()) {
            String l = class_2561.method_43471("gui.cyanotype.team_leader").getString();
            // The leader label is right-aligned 8 px from the edge, with the crown placed 20 px to
            // its left.
            g.method_52706(ResearchScreen.spr("icon_crown"), px + pw - 8 - font.method_1727(l) - 20, ry + 5, 16, 16);
            g.method_51433(font, l, px + pw - 8 - font.method_1727(l), ry + 9, UiFx.GOLD, false);
        }
    }

    @Override void layout() {
        // Footer buttons sit 28 px above the bottom. Close is right-aligned with an 8 px margin;
        // leave and disband run left to right from x + 8, 116 px apart.
        bClose.method_48229(x + w - 8 - 80, y + h - 28);
        int lx = x + 8;
        if (bLeave != null) { bLeave.method_48229(lx, y + h - 28); lx += 116; }
        if (bDisband != null) bDisband.method_48229(lx, y + h - 28);
        // Runs this build's layout passes, which also refill draws and the chip lists.
        for (Runnable r : layouts) r.run();
    }

    @Override void renderContent(class_332 g, int mx, int my, float pt) {
        // Hover is recomputed each frame. A chip counts only inside the visible band from cy() to
        // cy()+ch(), so chips scrolled out of view cannot be hovered.
        hoveredChip = -1;
        for (int i = 0; i < chipBoxes.size(); i++) {
            int[] b = chipBoxes.get(i);
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]
                    && my >= cy() && my < cy() + ch()) hoveredChip = i;
        }
        // Callbacks replay in the order the layout pass added them.
        for (Consumer<class_332> d : draws) d.accept(g);
    }

    @Override boolean mouseClicked(double mx, double my, int btn) {
        // The hover index from the last frame is read before the base handler runs and
        // bounds-checked against chipNames. A left click on a chip then fills the invite field
        // with that name.
        int chip = hoveredChip;
        boolean r = super.mouseClicked(mx, my, btn);
        if (btn == 0 && chip >= 0 && chip < chipNames.size() && fInvite != null) {
            fInvite.method_1852(chipNames.get(chip));
            Sounds.play(ModRegistry.UI_CLICK);
            relayout();
        }
        return r;
    }

    /** Enter acts on what's focused. */
    @Override void onEnter() {
        // A focused invite field sends an invite, and a focused name field in a team renames. With
        // no team, Enter creates from the name field whatever has focus.
        if (fInvite != null && fInvite.method_25370()) invite();
        else if (fName != null && fName.method_25370() && ClientData.TEAM.has) {
            String n = fName.method_1882().trim();
            if (!n.isEmpty()) act("rename", n);
        } else if (fName != null && !ClientData.TEAM.has) create();
    }

    @Override boolean charTyped(char c, int mods) {
        boolean r = super.charTyped(c, mods);
        // Relayout after each character so button enablement and the chip filter follow the text.
        relayout();
        return r;
    }

    @Override boolean keyPressed(int key, int scan, int mods) {
        boolean r = super.keyPressed(key, scan, mods);
        // Backspace / Delete change the field text without a charTyped event.
        if (key == 259 || key == 261) relayout();
        return r;
    }
}
