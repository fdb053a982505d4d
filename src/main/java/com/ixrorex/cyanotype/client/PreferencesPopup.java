/*
 * Builds a scrollable, tabbed preferences popup for a research screen and connects each control to
 * its setting. build creates the widgets: client toggles that flip ClientConfig flags on click
 * and, only when ClientData.dev is set, world, machine and lab controls whose values are copied
 * into ClientData and sent to the server as payloads. layout places the widgets for the active
 * tab, or for every tab at once while the search field has text, and records drawing closures in
 * draws that renderContent replays each frame. The tab index, search query and layout cursor (lx,
 * lw, lTop, ly) are shared state that the layout helpers read and advance in call order.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;

/** Client-side preferences — runtime toggles applied live. */
class PreferencesPopup extends Popup {

    /**
     * Render closures recorded during a layout pass, each with its coordinates captured at that
     * moment. layout0 clears the list first, so every pass replaces the previous set and
     * renderContent only replays it.
     */
    private final List<Consumer<class_332>> draws = new ArrayList<>();
    /**
     * Widgets created inside build's dev branch stay null for non-dev clients. Only tabs and
     * actions gated on ClientData.dev use them.
     */
    private UiToggle tReveal, tAmbient, tParticles, tScan, tFrame, tHalos, tPulses, tGrid,
            tHud, tLab, tFull, tHover, tMotion, tAutoCodex, tEmi, tBlur, tMachine, tUi, tBook, tRpg,
            tCodex, tHints, tTeams, tTeamRewards, tResearch, tSparksCodex, tSparksTree, tToasts, tPortals,
            tPause, tEmiLive, tFast, tShowEnergy, tShowFluid, tShowSources, tShowCurrency,
            tSocketInv, tBucket, tPortable, tDiffMarks, tForeign, tAutosave, tTreeImg, tShaderBg;
    private UiButton bPresetHigh, bPresetBal, bPresetLow;
    private UiButton bHoldMinus, bHoldPlus, bPanelMinus, bPanelPlus;
    private UiButton bSkin, bClose, bApplyMachine, bDefs;
    private UiButton bTables;
    private UiButton bApplyAll;
    private UiButton bLocale;
    /**
     * Null for non-dev clients, which is why bApplyAll checks it before sending the locale.
     */
    private UiField fLocale;
    private UiField fFps;
    private UiButton bApplyLab;
    private UiField fScan, fXpNode, fXpTree;
    private UiField fFe, fBufFe, fBufMb, fBufSrc;
    /**
     * One editable fluid or source entry of a machine run. The id and amt strings are the lasting
     * values: buildRunRow recreates the widgets from them on each build, and the widgets' change
     * listeners write every edit back into the strings.
     */
    private static final class RunRow { String id; String amt; UiField fId; UiField fAmt; UiButton pick, del;
        RunRow(String i, String a) { id = i; amt = a; } }
    /**
     * The rows live on the popup instance, so they survive rebuilds. Adding or removing a row
     * changes the list and then asks the host to rebuild, so the widgets match it.
     */
    private final List<RunRow> fluidRows = new ArrayList<>(), sourceRows = new ArrayList<>();
    /**
     * Set once the first build has copied the run data from ClientData. Later builds then keep the
     * user's unsent edits instead of reloading the ClientData values.
     */
    private boolean runLoaded = false;
    /**
     * Text of the energy and buffer fields, kept outside the widgets for the same reason. When
     * sending, parse treats an empty string as 0.
     */
    private String feText = null, bufFeText = null, bufMbText = null, bufSrcText = null;
    private UiButton bAddFluid, bAddSource;
    private UiField fSearch;

    PreferencesPopup(ResearchScreen host) { super(host, class_2561.method_43471("gui.cyanotype.preferences")); }

    @Override int footerH() { return 34; }

    /**
     * Builds a toggle for a ClientConfig flag from the translation keys gui.cyanotype.pref_<key>
     * and its .hint, and adds it to the scrolled list. A click reads the flag, stores its negation
     * and passes the new value to after when one is given. For example, the fullscreen toggle
     * hands it to host.setFullscreen.
     */
    private UiToggle cfg(String key, ClientConfig.Bool v, Consumer<Boolean> after) {
        UiToggle t = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_" + key),
                class_2561.method_43471("gui.cyanotype.pref_" + key + ".hint"),
                () -> ClientConfig.get(v),
                () -> { boolean n = !ClientConfig.get(v); ClientConfig.set(v, n);
                    if (after != null) after.accept(n); });
        scrolled.add(t);
        return t;
    }

    /** Apply a quality preset to the live visual config flags. */
    private static void preset(int level) {
        // Level 0 (high) turns on every flag here. Level 1 (balanced) turns off the hi-only flags
        // (blur, particles, scan line, halos) and keeps the rest on. Level 2 (low) leaves only
        // portals and grid on. Example: preset(1) gives hi = false and lo = false, so BLUR_BG
        // becomes false and AMBIENT_FX true.
        boolean hi = level == 0, lo = level == 2;
        ClientConfig.set(ClientConfig.BLUR_BG, hi);
        ClientConfig.set(ClientConfig.AMBIENT_FX, !lo);
        ClientConfig.set(ClientConfig.PARTICLES, hi);
        ClientConfig.set(ClientConfig.SCAN_LINE, hi);
        ClientConfig.set(ClientConfig.FRAME_LIGHTS, !lo);
        ClientConfig.set(ClientConfig.HALOS, hi);
        ClientConfig.set(ClientConfig.PULSES, !lo);
        ClientConfig.set(ClientConfig.PORTALS, true);
        ClientConfig.set(ClientConfig.GRID, true);
        ClientConfig.set(ClientConfig.SPARKS_CODEX, !lo);
        ClientConfig.set(ClientConfig.SPARKS_TREE, !lo);
        ClientConfig.set(ClientConfig.REVEAL_ANIM, !lo);
        ClientConfig.set(ClientConfig.GAMIFY, !lo);
    }

    /** Send the lab settings (scan radius, XP rewards, bucket fill) to the server. */
    private void sendLab() {
        // Empty or unparsable text falls back to 20, the value also shown as the field's hint. The
        // radius is then clamped to 1..64, so "0" sends 1 and "200" sends 64.
        int sc = (int) Math.max(1, Math.min(64, parse(fScan.method_1882(), 20)));
        // The XP fields accept up to six digits, so this cap can apply: "999999" is sent as
        // 100000. The bucket flag is read from ClientData, which tBucket flips before calling
        // here.
        int xn = (int) Math.min(100000, parse(fXpNode.method_1882(), 10));
        int xt = (int) Math.min(100000, parse(fXpTree.method_1882(), 50));
        Platform.sendToServer(new Payloads.SetLab(xn, xt, ClientData.bucketFill, sc));
    }

    /** Parse a field value to long, falling back on empty/invalid. */
    private static long parse(String v, long def) {
        // Returns def for an empty string or any text that Long.parseLong rejects, such as a
        // number past the long range. Callers cap the result before narrowing it to int.
        try { return v.isEmpty() ? def : Long.parseLong(v); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Each sendWorld overload fills its omitted arguments from the current ClientData values. A
     * caller names only the settings up to the one it changes.
     */
    private void sendWorld(boolean book, boolean quest) {
        sendWorld(book, quest, ClientData.labLevel);
    }

    private void sendWorld(boolean book, boolean quest, boolean lab) {
        sendWorld(book, quest, lab, ClientData.itemHints);
    }

    private void sendWorld(boolean book, boolean quest, boolean lab, boolean hints) {
        sendWorld(book, quest, lab, hints, ClientData.teamsEnabled, ClientData.teamRewardsAll);
    }

    /**
     * Writes the six values into ClientData first, so the toggle getters show the new state at
     * once. It then sends them with the current skin and rpgMode, so a caller that changes rpgMode
     * must set it before calling, as setMode does.
     */
    private void sendWorld(boolean book, boolean quest, boolean lab, boolean hints, boolean teams, boolean teamRewards) {
        ClientData.bookMode = book; ClientData.questWording = quest; ClientData.labLevel = lab; ClientData.itemHints = hints;
        ClientData.teamsEnabled = teams; ClientData.teamRewardsAll = teamRewards;
        Platform.sendToServer(new Payloads.SetSettings(book, quest, ClientData.skin, lab, hints, teams, teamRewards, ClientData.rpgMode));
    }

    /** 0 = research, 1 = quest, 2 = RPG. */
    private static int mode() { return ClientData.rpgMode ? 2 : ClientData.questWording ? 1 : 0; }

    /**
     * Picking the current mode does nothing. rpgMode takes precedence in mode() and is set before
     * sendWorld, because the payload reads it from ClientData. Quest wording is on only for mode
     * 1, so choosing RPG also clears it.
     */
    private void setMode(int m) {
        if (m == mode()) return;
        ClientData.rpgMode = (m == 2);
        sendWorld(ClientData.bookMode, m == 1);
    }

    /**
     * Creates the widgets and adds them to scrolled (content that scrolls) or fixed (footer and
     * search bar). Positions and widths are assigned later by layout and its helpers.
     */
    @Override void build() {
        tFull = cfg("fullscreen", ClientConfig.OPEN_FULLSCREEN, host::setFullscreen);
        tHover = cfg("hover", ClientConfig.HOVER_PANEL, null);
        tReveal = cfg("reveal_anim", ClientConfig.REVEAL_ANIM, null);
        tAmbient = cfg("ambient_fx", ClientConfig.AMBIENT_FX, null);
        tBlur = cfg("blur_bg", ClientConfig.BLUR_BG, null);
        tParticles = cfg("particles", ClientConfig.PARTICLES, null);
        tScan = cfg("scan_line", ClientConfig.SCAN_LINE, null);
        tFrame = cfg("frame_lights", ClientConfig.FRAME_LIGHTS, null);
        tHalos = cfg("node_halos", ClientConfig.HALOS, null);
        tPulses = cfg("connection_pulses", ClientConfig.PULSES, null);
        tGrid = cfg("grid", ClientConfig.GRID, null);
        tDiffMarks = cfg("diff_marks", ClientConfig.DIFF_MARKS, null);
        tSparksCodex = cfg("sparks_codex", ClientConfig.SPARKS_CODEX, null);
        tSparksTree = cfg("sparks_tree", ClientConfig.SPARKS_TREE, null);
        tToasts = cfg("toasts", ClientConfig.TOASTS, null);
        tPortals = cfg("portal_effect", ClientConfig.PORTALS, null);
        tShowEnergy = cfg("show_energy", ClientConfig.SHOW_ENERGY, null);
        tShowFluid = cfg("show_fluid", ClientConfig.SHOW_FLUID, null);
        tShowSources = cfg("show_sources", ClientConfig.SHOW_SOURCES, null);
        tShowCurrency = cfg("show_currencies", ClientConfig.SHOW_CURRENCY, null);
        tSocketInv = cfg("socket_inventory", ClientConfig.SOCKET_AUTO_INV, null);
        // One-click quality presets bundling the visual-effect flags.
        bPresetHigh = new UiButton(0, 0, 60, 20, null, null, () -> preset(0))
                .label(() -> class_2561.method_43471("gui.cyanotype.preset_high"));
        bPresetBal = new UiButton(0, 0, 60, 20, null, null, () -> preset(1))
                .label(() -> class_2561.method_43471("gui.cyanotype.preset_balanced"));
        bPresetLow = new UiButton(0, 0, 60, 20, null, null, () -> preset(2))
                .label(() -> class_2561.method_43471("gui.cyanotype.preset_low"));
        scrolled.add(bPresetHigh); scrolled.add(bPresetBal); scrolled.add(bPresetLow);
        tHud = cfg("progress_hud", ClientConfig.GAMIFY, null);
        tMotion = cfg("motion", ClientConfig.REDUCE_MOTION, null);
        tAutoCodex = cfg("auto_codex", ClientConfig.AUTO_CODEX, null);
        tEmi = cfg("emi_reload", ClientConfig.EMI_RELOAD, null);
        tEmiLive = cfg("emi_live", ClientConfig.EMI_LIVE, null);
        tTreeImg = cfg("tree_images", ClientConfig.TREE_IMAGES, null);
        tShaderBg = cfg("shader_bg", ClientConfig.SHADER_BG, null);
        tAutosave = cfg("autosave", ClientConfig.AUTOSAVE_TREE, null);
        tForeign = cfg("hide_foreign", ClientConfig.HIDE_FOREIGN_BUTTONS, n -> host.rebuild());
        tFast = cfg("fast_frames", ClientConfig.FAST_FRAMES, null);
        tPause = cfg("pause_game", ClientConfig.PAUSE_GAME, null);
        // FPS cap; an empty field means 0.
        fFps = new UiField(font, "0", ClientConfig.fpsLimit() > 0 ? String.valueOf(ClientConfig.fpsLimit()) : "", 3);
        // Only zero to three digits pass the filter, so the Integer.parseInt below cannot fail. An
        // empty field sets the limit to 0, and each edit is applied immediately through
        // host.applyFpsCap.
        fFps.method_1890(v -> v.matches("\\d{0,3}"));
        fFps.method_1863(v -> {
            int n = v.isEmpty() ? 0 : Integer.parseInt(v);
            ClientConfig.setFpsLimit(n);
            host.applyFpsCap();
        });
        scrolled.add(fFps);
        tMachine = cfg("machine_sound", ClientConfig.MACHINE_SOUND, null);
        tUi = cfg("ui_sounds", ClientConfig.UI_SOUNDS, null);
        // Each click moves the hold time 100 ms from the current ClientConfig value. Its stepRow
        // shows the value in seconds, so 1500 reads "1.5 s".
        bHoldMinus = new UiButton(0, 0, 20, 20, null, null, () -> ClientConfig.setHoldMs(ClientConfig.holdMs() - 100))
                .label(() -> class_2561.method_43470("-"));
        bHoldPlus = new UiButton(0, 0, 20, 20, null, null, () -> ClientConfig.setHoldMs(ClientConfig.holdMs() + 100))
                .label(() -> class_2561.method_43470("+"));
        // Each click moves the panel scale 10 from its current value, and its stepRow shows it
        // with a percent sign.
        bPanelMinus = new UiButton(0, 0, 20, 20, null, null, () -> ClientConfig.setPanelScale(ClientConfig.panelScale() - 10))
                .label(() -> class_2561.method_43470("-"));
        bPanelPlus = new UiButton(0, 0, 20, 20, null, null, () -> ClientConfig.setPanelScale(ClientConfig.panelScale() + 10))
                .label(() -> class_2561.method_43470("+"));
        scrolled.add(bPanelMinus); scrolled.add(bPanelPlus);
        scrolled.add(bHoldMinus); scrolled.add(bHoldPlus);

        // Everything up to the end-dev brace is built only for dev clients. tabCount hides the
        // world and machine tabs otherwise, so these widgets are never placed.
        if (ClientData.dev) {
        bSkin = new UiButton(0, 0, 100, 20, null, null,
                () -> host.openPopup(new SkinPopup(host)))
                .label(() -> class_2561.method_43471("gui.cyanotype.pref_skin_change")).silent();
        scrolled.add(bSkin);

        // Server world settings (dev only). Toggling updates the local copy and sends it to the server.
        tResearch = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_mode_research"),
                class_2561.method_43471("gui.cyanotype.pref_mode_research.hint"),
                () -> mode() == 0, () -> setMode(0));
        tBook = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_mode_quest"),
                class_2561.method_43471("gui.cyanotype.pref_mode_quest.hint"),
                () -> mode() == 1, () -> setMode(1));
        tRpg = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_mode_rpg"),
                class_2561.method_43471("gui.cyanotype.pref_mode_rpg.hint"),
                () -> mode() == 2, () -> setMode(2));
        // Each remaining world toggle passes every current value except the one it negates, going
        // through the shortest sendWorld overload that reaches that argument.
        tCodex = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_access_codex"),
                class_2561.method_43471("gui.cyanotype.pref_access_codex.hint"),
                () -> ClientData.bookMode, () -> sendWorld(!ClientData.bookMode, ClientData.questWording));
        tLab = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_lab"),
                class_2561.method_43471("gui.cyanotype.pref_lab.hint"),
                () -> ClientData.labLevel, () -> sendWorld(ClientData.bookMode, ClientData.questWording, !ClientData.labLevel));
        tHints = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_hints"),
                class_2561.method_43471("gui.cyanotype.pref_hints.hint"),
                () -> ClientData.itemHints, () -> sendWorld(ClientData.bookMode, ClientData.questWording, ClientData.labLevel, !ClientData.itemHints));
        tTeams = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_teams"),
                class_2561.method_43471("gui.cyanotype.pref_teams.hint"),
                () -> ClientData.teamsEnabled, () -> sendWorld(ClientData.bookMode, ClientData.questWording, ClientData.labLevel, ClientData.itemHints,
                        !ClientData.teamsEnabled, ClientData.teamRewardsAll));
        tTeamRewards = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_team_rewards"),
                class_2561.method_43471("gui.cyanotype.pref_team_rewards.hint"),
                () -> ClientData.teamRewardsAll, () -> sendWorld(ClientData.bookMode, ClientData.questWording, ClientData.labLevel, ClientData.itemHints,
                        ClientData.teamsEnabled, !ClientData.teamRewardsAll));
        scrolled.add(tTeams);
        scrolled.add(tTeamRewards);
        scrolled.add(tHints);
        scrolled.add(tLab);
        scrolled.add(tResearch); scrolled.add(tBook); scrolled.add(tRpg);
        scrolled.add(tCodex);

        // ---- Machine run settings (fluid/source rows plus energy and buffer fields) ----
        if (!runLoaded) {
            // The copy from ClientData happens once per popup instance, guarded by runLoaded.
            runLoaded = true;
            for (ServerSettings.Run r : ClientData.runFluids) fluidRows.add(new RunRow(r.id(), String.valueOf(r.amount())));
            for (ServerSettings.Run r : ClientData.runSources) sourceRows.add(new RunRow(r.id(), String.valueOf(r.amount())));
            // A zero or negative run energy shows as an empty field, which parse sends back as 0.
            feText = ClientData.runFe > 0 ? String.valueOf(ClientData.runFe) : "";
            bufFeText = String.valueOf(ClientData.bufferFe);
            bufMbText = String.valueOf(ClientData.bufferMb);
            bufSrcText = String.valueOf(ClientData.bufferSrc);
        }
        // Each field accepts only digits, up to its length (8 for energy, 10 for buffers). Its
        // listener stores every edit in the matching text field, so the values outlive the
        // widgets.
        fFe = new UiField(font, "FE", feText, 8); fFe.method_1890(v -> v.matches("\\d{0,8}")); fFe.method_1863(v -> feText = v);
        fBufFe = new UiField(font, "FE", bufFeText, 10); fBufFe.method_1890(v -> v.matches("\\d{0,10}")); fBufFe.method_1863(v -> bufFeText = v);
        fBufMb = new UiField(font, "mB", bufMbText, 10); fBufMb.method_1890(v -> v.matches("\\d{0,10}")); fBufMb.method_1863(v -> bufMbText = v);
        fBufSrc = new UiField(font, "units", bufSrcText, 10); fBufSrc.method_1890(v -> v.matches("\\d{0,10}")); fBufSrc.method_1863(v -> bufSrcText = v);
        scrolled.add(fFe); scrolled.add(fBufFe); scrolled.add(fBufMb); scrolled.add(fBufSrc);
        for (RunRow r : fluidRows) buildRunRow(r, fluidRows, true);
        for (RunRow r : sourceRows) buildRunRow(r, sourceRows, false);
        // A new row starts with an empty id and an amount of 1000. runs drops it when sending
        // until an id is filled in, and the rebuild creates its widgets.
        bAddFluid = new UiButton(0, 0, 150, 20, null, null, () -> { fluidRows.add(new RunRow("", "1000")); host.rebuildPopup(this); })
                .label(() -> class_2561.method_43471("gui.cyanotype.pref_run_add_fluid"));
        bAddSource = new UiButton(0, 0, 150, 20, null, null, () -> { sourceRows.add(new RunRow("", "1000")); host.rebuildPopup(this); })
                .label(() -> class_2561.method_43471("gui.cyanotype.pref_run_add_source"));
        scrolled.add(bAddFluid); scrolled.add(bAddSource);
        bApplyMachine = new UiButton(0, 0, 120, 20, null, null, () -> {
            // The caps are applied while the value is still a long, so narrowing to int cannot
            // wrap: "9999999999" in a buffer field becomes 2000000000. Run energy is capped at
            // 10000000. The run lists are filtered by runs and then encoded with
            // Payloads.encodeRuns.
            int fe = (int) Math.min(10000000, parse(feText, 0));
            int bfe = (int) Math.min(2000000000, parse(bufFeText, 0));
            int bmb = (int) Math.min(2000000000, parse(bufMbText, 0));
            int bsr = (int) Math.min(2000000000, parse(bufSrcText, 0));
            Platform.sendToServer(new Payloads.SetMachine(fe,
                    Payloads.encodeRuns(runs(fluidRows)), Payloads.encodeRuns(runs(sourceRows)),
                    Math.max(0, bfe), Math.max(0, bmb), Math.max(0, bsr)));
        }).label(() -> class_2561.method_43471("gui.cyanotype.apply"));
        // The click flips ClientData.bucketFill and then calls sendLab. sendLab also sends the
        // current scan and XP field text, including edits not yet applied.
        tBucket = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_bucket"),
                class_2561.method_43471("gui.cyanotype.pref_bucket.hint"), () -> ClientData.bucketFill,
                () -> { ClientData.bucketFill = !ClientData.bucketFill; sendLab(); });
        // These fields start from the current ClientData values and have no change listeners.
        // Their text is read only when sendLab runs.
        fScan = new UiField(font, "20", String.valueOf(ClientData.scanRadius), 3);
        fScan.method_1890(v -> v.matches("\\d{0,3}"));
        fXpNode = new UiField(font, "10", String.valueOf(ClientData.labXpNode), 6);
        fXpNode.method_1890(v -> v.matches("\\d{0,6}"));
        fXpTree = new UiField(font, "50", String.valueOf(ClientData.labXpTree), 6);
        fXpTree.method_1890(v -> v.matches("\\d{0,6}"));
        bApplyLab = new UiButton(0, 0, 120, 20, null, null, this::sendLab)
                .label(() -> class_2561.method_43471("gui.cyanotype.apply"));
        bDefs = new UiButton(0, 0, 200, 20, null, class_2561.method_43471("gui.cyanotype.defs_open.tip"),
                () -> host.openPopup(new DefsPopup(host)))
                .label(() -> class_2561.method_43471("gui.cyanotype.defs_open"));
        // Unlike the lab fields, the portable setting is sent on its own payload as soon as it
        // flips.
        tPortable = new UiToggle(class_2561.method_43471("gui.cyanotype.pref_portable"),
                class_2561.method_43471("gui.cyanotype.pref_portable.hint"), () -> ClientData.portableMachine,
                () -> { ClientData.portableMachine = !ClientData.portableMachine;
                        Platform.sendToServer(new Payloads.SetPortable(ClientData.portableMachine)); });
        scrolled.add(tPortable);
        scrolled.add(tBucket);
        scrolled.add(fScan); scrolled.add(fXpNode); scrolled.add(fXpTree);
        scrolled.add(bApplyLab); scrolled.add(bDefs);
        bTables = new UiButton(0, 0, 150, 20, null, class_2561.method_43471("gui.cyanotype.reward_tables.tip"),
                () -> host.openPopup(new RewardTablesPopup(host)))
                .label(() -> class_2561.method_43471("gui.cyanotype.reward_tables"));
        scrolled.add(bApplyMachine); scrolled.add(bTables);
        // Accepts letters, digits, underscore and hyphen, up to 16 characters. The text is sent as
        // typed when bLocale is clicked.
        fLocale = new UiField(font, "en_us", ClientData.fallbackLocale, 16);
        fLocale.method_1890(v -> v.matches("[A-Za-z0-9_\\-]{0,16}"));
        bLocale = new UiButton(0, 0, 70, 20, null, null,
                () -> Platform.sendToServer(new Payloads.SetFallbackLocale(fLocale.method_1882())))
                .label(() -> class_2561.method_43471("gui.cyanotype.apply"));
        scrolled.add(fLocale); scrolled.add(bLocale);
        } // end dev

        bClose = new UiButton(0, 0, 80, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bClose);
        // The search field is created with the current query, so a rebuild keeps the filter text.
        fSearch = new UiField(font, class_2561.method_43471("gui.cyanotype.pref_search").getString(), query, 40);
        // Edits that arrive during a layout pass are skipped through inLayout. Otherwise, a change
        // in the trimmed text resets scroll and lays out again, and layout0 then reads the field
        // into query. Adding only trailing spaces triggers nothing.
        fSearch.method_1863(v -> { if (!inLayout && !v.trim().equals(query)) { scroll = 0; relayout(); } });
        fixed.add(fSearch);
        // Apply all — sends the lab, machine and fallback locale settings, then closes.
        bApplyAll = new UiButton(0, 0, 80, 20, null, class_2561.method_43471("gui.cyanotype.apply_all.tip"), () -> {
            if (!ClientData.dev) { close(); return; }   // non-dev clients just close
            // Dev clients send the lab settings first, then the machine settings with the same
            // caps as bApplyMachine, then the locale, and finally close.
            sendLab();
            int fe = (int) Math.min(10000000, parse(feText, 0));
            int bfe = (int) Math.min(2000000000, parse(bufFeText, 0));
            int bmb = (int) Math.min(2000000000, parse(bufMbText, 0));
            int bsr = (int) Math.min(2000000000, parse(bufSrcText, 0));
            Platform.sendToServer(new Payloads.SetMachine(fe,
                    Payloads.encodeRuns(runs(fluidRows)), Payloads.encodeRuns(runs(sourceRows)),
                    Math.max(0, bfe), Math.max(0, bmb), Math.max(0, bsr)));
            if (fLocale != null) Platform.sendToServer(new Payloads.SetFallbackLocale(fLocale.method_1882()));
            close();
        }).label(() -> class_2561.method_43471("gui.cyanotype.apply"));
        fixed.add(bApplyAll);
    }

    // ---- tabs (categorised settings; content laid out dynamically per active tab/search) ----
    private static int tab = 0;
    /**
     * Left edges and widths of the tab labels. layoutTabs recomputes them on every layout, and
     * tabAt and renderTop read them.
     */
    private int[] tabX = new int[0], tabW = new int[0];
    private static final String[] TAB_KEYS = {"general", "visual", "hud", "audio", "world", "machine"};
    /**
     * Non-dev clients get only the first four tabs: general, visual, hud and audio.
     */
    private int tabCount() { return ClientData.dev ? TAB_KEYS.length : 4; }

    @Override int topInset() { return 44; }   // tabs + search bar
    @Override int prefW() { return 440; }
    @Override String helpSection() { return "prefs"; }
    @Override int prefH() { return 360; }

    // ---- layout and search state ----
    private boolean searching;
    private boolean inLayout;
    private String query = "";
    /**
     * Every whitespace-separated token of the query must appear in the text, ignoring case. With
     * query "show fluid", "Show Fluid Tank" matches but "Show energy" does not. When no search is
     * active, every text matches.
     */
    private boolean matches(String text) {
        if (!searching) return true;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String tok : query.split("\\s+")) if (!tok.isEmpty() && !lower.contains(tok.toLowerCase(Locale.ROOT))) return false;
        return true;
    }
    private void tg(class_339 t) {   // toggle placement (hidden during search if it doesn't match)
        if (searching && t instanceof UiToggle ut && !matches(ut.searchText())) return;
        // Only UiToggle widgets are filtered here; any other widget is always placed. Each
        // placement advances ly by the widget's height plus 2.
        place(t, lx, lTop + ly, lw); ly += t.method_25364() + 2;
    }
    private void sec(String key) {   // hidden during search
        if (searching) return; ly += section(key, lx, lTop + ly, lw); }
    private void gap() { if (searching) return; ly += 4; }
    private void note(String key, int width, int indent) {   // wrapped footnotes; hidden during search
        if (searching) return;
        // Wraps the text to the given width and records a closure that draws it 10 px per line at
        // the y captured now. It then reserves that height plus 8.
        var lines = font.method_1728(class_2561.method_43471(key), width);
        int ty = lTop + ly;
        draws.add(g2 -> { int yy = ty; for (var l : lines) { g2.method_51430(font, l, lx + indent, yy, UiFx.DIM, false); yy += 10; } });
        ly += lines.size() * 10 + 8;
    }
    private void fieldRow(String key, UiField f) {   // label/field row not tied to a single toggle
        // The row is matched on its label and hint together, so a word from either keeps it during
        // search. The label wraps within lw - 120, and the field sits in the rightmost 110 px.
        if (searching && !matches(class_2561.method_43471("gui.cyanotype.pref_" + key).getString() + " "
                + class_2561.method_43471("gui.cyanotype.pref_" + key + ".hint").getString())) return;
        int h = rowText(class_2561.method_43471("gui.cyanotype.pref_" + key),
                () -> class_2561.method_43471("gui.cyanotype.pref_" + key + ".hint").getString(),
                lx, lTop + ly, lw - 120);
        pf(f, lx + lw - 110, lTop + ly + 2, 110); ly += h + 4;
    }
    /**
     * The label and hint take the left part of the row. The minus button sits 118 px from the
     * right edge and the plus button at the right edge, and the value is centred in the 74 px
     * between them. The value supplier is called on every frame, so clicks show without a new
     * layout.
     */
    private void stepRow(String key, UiButton minus, UiButton plus, Supplier<String> value) {
        if (searching && !matches(class_2561.method_43471("gui.cyanotype.pref_" + key).getString() + " "
                + class_2561.method_43471("gui.cyanotype.pref_" + key + ".hint").getString())) return;
        int h = rowText(class_2561.method_43471("gui.cyanotype.pref_" + key),
                () -> class_2561.method_43471("gui.cyanotype.pref_" + key + ".hint").getString(),
                lx, lTop + ly, lw - 128);
        int by = lTop + ly + 4;
        place(minus, lx + lw - 118, by, 20);
        place(plus, lx + lw - 20, by, 20);
        int vx = lx + lw - 96, vy = by + 6;
        draws.add(g2 -> { String v = value.get();
            g2.method_51433(font, v, vx + (74 - font.method_1727(v)) / 2, vy, UiFx.CY4, false); });
        ly += h + 4;
    }

    /**
     * The inLayout flag blocks reentry while a pass runs. The finally block clears it even if a
     * tab method throws, so later layouts still run.
     */
    @Override void layout() {
        if (inLayout) return; inLayout = true;
        try { layout0(); } finally { inLayout = false; }
    }

    /**
     * lx and lw are the content's left edge and width. lTop is the content top shifted up by
     * scroll, and ly is the running offset below lTop that each helper advances.
     */
    private int lx, lw, lTop, ly;   // current-tab layout state

    private void layout0() {
        draws.clear();
        for (var t : scrolled) t.field_22764 = false;   // hidden until the active tab / search shows them

        // tab is static, so the chosen tab is shared by every instance and kept when the popup
        // reopens. A dev tab left selected falls back to 0 when only four tabs exist.
        if (tab >= tabCount()) tab = 0;                  // tab count depends on dev mode
        lx = cx() + 6; lw = cw() - 12;
        lTop = cy() - scroll + 4; ly = 0;

        // The footer buttons sit 30 px above the bottom edge: close at the right and apply-all 84
        // px to its left. The search bar sits below the tab row, at y + 49.
        bClose.method_48229(x + w - 8 - 80, y + h - 30);
        bApplyAll.field_22764 = true; bApplyAll.method_48229(x + w - 8 - 80 - 84, y + h - 30);
        fSearch.place(x + 8, y + 28 + 21, w - 16); fSearch.field_22764 = true;
        // Reading the field here turns search on or off. A query of only spaces counts as empty.
        query = fSearch.method_1882().trim(); searching = !query.isEmpty();
        layoutTabs();

        if (searching) {
            // Filter cuts ACROSS tab boundaries: every tab's settings become searchable from one
            // field, and the tab state is left untouched (clearing the query returns where you were).
            tabGeneral(); tabVisual(); tabHud(); tabAudio();
            if (ClientData.dev) { tabWorld(); tabMachine(); }
            // ly is still 0 only if no row matched, because sec, gap and note add nothing while
            // searching. In that case a no-results line is drawn and 20 px reserved.
            if (ly == 0) {
                int ty = lTop + 6;
                draws.add(g2 -> g2.method_51439(font, class_2561.method_43471("gui.cyanotype.pref_search_none"), lx, ty, UiFx.DIM, false));
                ly = 20;
            }
        } else switch (tab) {
            case 0 -> tabGeneral(); case 1 -> tabVisual(); case 2 -> tabHud();
            case 3 -> tabAudio(); case 4 -> tabWorld(); default -> tabMachine();
        }
        contentHeight = ly + 10;
    }

    private void layoutTabs() {
        // Each tab is its label width plus 16 px. The remaining width (w - 24 minus the total) is
        // split evenly into gaps, capped at 6 and floored at 0. Example: six tabs totalling 300 px
        // with w = 440 give (440 - 24 - 300) / 5 = 23, capped to 6.
        int n = tabCount();
        tabX = new int[n]; tabW = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) { tabW[i] = font.method_27525(tabLabel(i)) + 16; total += tabW[i]; }
        int gap = n > 1 ? Math.max(0, Math.min(6, (w - 24 - total) / (n - 1))) : 0;
        int tx = x + 12;
        for (int i = 0; i < n; i++) { tabX[i] = tx; tx += tabW[i] + gap; }
    }
    private class_2561 tabLabel(int i) { return class_2561.method_43471("gui.cyanotype.pref_tab_" + TAB_KEYS[i]); }
    private int hoverTab = -1;
    private int tabAt(double mx, double my) {
        // Returns -1 outside the tab row or between tabs. A tab's span includes its left edge but
        // not its right.
        if (my < y + 28 || my >= y + 28 + 20) return -1;   // tab row spans y+28..y+48
        for (int i = 0; i < tabX.length; i++) if (mx >= tabX[i] && mx < tabX[i] + tabW[i]) return i;
        return -1;
    }

    @Override void renderTop(class_332 g, int mx, int my, float pt) {
        // Hover is recomputed every frame from the mouse position. The selected label is drawn in
        // CY4 with a 2 px underline and a faint band above it. A hovered, unselected tab gets a 1
        // px gray line on the hairline.
        hoverTab = tabAt(mx, my);
        int ty = y + 31;
        // hairline under the tab row
        g.method_25294(x + 8, ty + 13, x + w - 8, ty + 14, UiFx.DIVIDER);
        for (int i = 0; i < tabX.length; i++) {
            boolean sel = i == tab;
            class_2561 c = tabLabel(i);
            int tx = tabX[i] + (tabW[i] - font.method_27525(c)) / 2;
            g.method_51439(font, c, tx, ty + 1, sel ? UiFx.CY4 : UiFx.WHITE, false);
            if (sel) {
                g.method_25294(tabX[i] + 2, ty + 12, tabX[i] + tabW[i] - 2, ty + 14, UiFx.CY3);
                g.method_25294(tabX[i] + 2, ty + 10, tabX[i] + tabW[i] - 2, ty + 12, UiFx.withAlpha(UiFx.CY3, 0.16));
            } else if (i == hoverTab) {
                g.method_25294(tabX[i] + 2, ty + 13, tabX[i] + tabW[i] - 2, ty + 14, UiFx.GRAY);
            }
        }
    }

    @Override boolean mouseClicked(double mx, double my, int btn) {
        // Only the primary button hits tabs, and a click on the current tab is still consumed
        // without a new layout. Switching resets scroll and clears focus on every class_342 in
        // scrolled, so no field on the hidden tab keeps it.
        int t = btn == 0 ? tabAt(mx, my) : -1;
        if (t >= 0) {
            if (t != tab) {
                tab = t; scroll = 0;
                for (var wd : scrolled) if (wd instanceof class_342 eb) eb.method_25365(false);
                Sounds.play(ModRegistry.UI_TAB);
                relayout();
            }
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    /** General — everyday convenience + immediate-effect knobs. */
    private void tabGeneral() {
        // Each tab method places its rows in order from the current cursor. While searching,
        // layout0 runs every permitted tab method, and the section, gap and row filters leave only
        // matching rows.
        sec("gui.cyanotype.pref_sec_interface");
        tg(tFull); tg(tHover);
        stepRow("panel_scale", bPanelMinus, bPanelPlus, () -> ClientConfig.panelScale() + "%");
        tg(tToasts); tg(tAutoCodex);
        gap();
        sec("gui.cyanotype.pref_sec_gameplay");
        // Locale.ROOT fixes the decimal point, so 1500 ms reads "1.5 s" whatever the client's
        // locale.
        stepRow("hold", bHoldMinus, bHoldPlus, () -> String.format(Locale.ROOT, "%.1f s", ClientConfig.holdMs() / 1000.0));
        tg(tSocketInv); tg(tPause);
        if (ClientData.dev) tg(tAutosave);
        gap();
        sec("gui.cyanotype.pref_sec_integration");
        tg(tEmi); tg(tEmiLive); tg(tForeign);
    }

    /** Visual — every effect knob + presets + performance. */
    private void tabVisual() {
        sec("gui.cyanotype.pref_sec_effects");
        tg(tReveal); tg(tAmbient);
        // The preset row is skipped while searching. Its three 60 px buttons sit 190, 127 and 64
        // px from the right edge with 3 px gaps, and the row takes at least 28 px.
        if (!searching) {
            int hPre = rowText(class_2561.method_43471("gui.cyanotype.pref_preset"),
                    () -> class_2561.method_43471("gui.cyanotype.pref_preset.hint").getString(),
                    lx, lTop + ly, lw - 200);
            place(bPresetHigh, lx + lw - 190, lTop + ly + 4, 60);
            place(bPresetBal, lx + lw - 127, lTop + ly + 4, 60);
            place(bPresetLow, lx + lw - 64, lTop + ly + 4, 60);
            ly += Math.max(hPre, 28) + 4;
        }
        tg(tBlur); tg(tParticles); tg(tScan); tg(tFrame); tg(tHalos);
        tg(tPulses); tg(tPortals); tg(tGrid); tg(tDiffMarks); tg(tSparksCodex); tg(tSparksTree); tg(tMotion);
        tg(tTreeImg); tg(tShaderBg);
        gap();
        sec("gui.cyanotype.pref_sec_performance");
        tg(tFast);
        // The FPS row checks the search itself because it is laid out inline rather than through
        // fieldRow. Its field is 60 px wide at the right edge.
        if (!searching || matches(class_2561.method_43471("gui.cyanotype.pref_fps_limit").getString() + " "
                + class_2561.method_43471("gui.cyanotype.pref_fps_limit.hint").getString())) {
            int hFps = rowText(class_2561.method_43471("gui.cyanotype.pref_fps_limit"),
                    () -> class_2561.method_43471("gui.cyanotype.pref_fps_limit.hint").getString(),
                    lx, lTop + ly, lw - 70);
            pf(fFps, lx + lw - 60, lTop + ly + 4, 60); ly += hFps + 4;
        }
    }

    /** HUD. */
    private void tabHud() {
        sec("gui.cyanotype.pref_sec_hud");
        tg(tHud); tg(tShowEnergy); tg(tShowFluid); tg(tShowSources); tg(tShowCurrency);
    }

    /** Audio. */
    private void tabAudio() {
        sec("gui.cyanotype.pref_sec_sound");
        tg(tMachine); tg(tUi);
    }

    /** World — visual skin, server-side mode/knowledge access + reward tuning. */
    private void tabWorld() {
        sec("gui.cyanotype.pref_sec_appearance");
        // The skin hint passes MachineSkin.current().displayName() into the translation whenever
        // the supplier is read. Like the locale and reward-table rows, this row is placed only
        // outside search.
        if (!searching) {
            int hSkin = rowText(class_2561.method_43471("gui.cyanotype.pref_skin"),
                    () -> class_2561.method_43469("gui.cyanotype.pref_skin.hint", MachineSkin.current().displayName()).getString(),
                    lx, lTop + ly, lw - 108);
            place(bSkin, lx + lw - 100, lTop + ly + 4, 100);
            ly += hSkin + 4;
        }
        sec("gui.cyanotype.pref_sec_world");
        tg(tResearch); tg(tBook); tg(tRpg);
        tg(tCodex); tg(tLab); tg(tHints); tg(tTeams); tg(tTeamRewards);
        // The world note spans the full content width with no indent.
        note("gui.cyanotype.pref_world_note", lw, 0);
        sec("gui.cyanotype.pref_sec_texts");
        if (!searching) {
            int hLoc = rowText(class_2561.method_43471("gui.cyanotype.pref_fallback"),
                    () -> class_2561.method_43471("gui.cyanotype.pref_fallback.hint").getString(),
                    lx, lTop + ly, lw - 190);
            pf(fLocale, lx + lw - 180, lTop + ly + 2, 100);
            place(bLocale, lx + lw - 74, lTop + ly + 2, 70); ly += hLoc + 4;
            sec("gui.cyanotype.pref_sec_rewards");
            place(bTables, lx, lTop + ly, 150); ly += 30;
        }
    }

    /** Machine — run and buffer settings, lab settings and definitions. */
    private void tabMachine() {
        if (searching) {   // during search only the lab settings are listed
            tg(tBucket); tg(tPortable);
            fieldRow("scan_radius", fScan); fieldRow("xp_node", fXpNode); fieldRow("xp_tree", fXpTree);
            return;
        }
        sec("gui.cyanotype.pref_sec_machine");
        // Order: energy field, fluid heading and rows, the add-fluid button, the same for sources,
        // the buffer fields, then the apply button beside a wrapped note, then the lab section.
        fieldRow("run_fe", fFe);
        int hFluid = rowText(class_2561.method_43471("gui.cyanotype.pref_run_fluid"),
                () -> class_2561.method_43471("gui.cyanotype.pref_run_fluid.hint").getString(), lx, lTop + ly, lw);
        ly += hFluid;
        // placeRunRows returns the height it used, 24 px per row, or 0 for an empty list, and that
        // height is added to ly.
        ly += placeRunRows(fluidRows, lx, lTop + ly, lw);
        place(bAddFluid, lx, lTop + ly, 150); ly += 28;
        int hSource = rowText(class_2561.method_43471("gui.cyanotype.pref_run_source"),
                () -> class_2561.method_43471("gui.cyanotype.pref_run_source.hint").getString(), lx, lTop + ly, lw);
        ly += hSource;
        ly += placeRunRows(sourceRows, lx, lTop + ly, lw);
        place(bAddSource, lx, lTop + ly, 150); ly += 28;

        fieldRow("buf_fe", fBufFe);
        fieldRow("buf_mb", fBufMb);
        fieldRow("buf_src", fBufSrc);
        place(bApplyMachine, lx, lTop + ly, 120);
        // The note wraps to lw - 130 and is drawn 128 px right of the apply button's left edge.
        // The block takes at least 30 px, or 10 px per line plus 8.
        var su = font.method_1728(class_2561.method_43471("gui.cyanotype.pref_su_note"), lw - 130);
        int sy = lTop + ly + 2;
        draws.add(g2 -> { int yy = sy; for (var l : su) { g2.method_51430(font, l, lx + 128, yy, UiFx.DIM, false); yy += 10; } });
        ly += Math.max(30, su.size() * 10 + 8);

        sec("gui.cyanotype.pref_sec_lab");
        tg(tBucket); tg(tPortable);
        fieldRow("scan_radius", fScan); fieldRow("xp_node", fXpNode); fieldRow("xp_tree", fXpTree);
        place(bApplyLab, lx, lTop + ly, 120); ly += 28;
        int hd = rowText(class_2561.method_43471("gui.cyanotype.pref_defs"),
                () -> class_2561.method_43471("gui.cyanotype.pref_defs.hint").getString(),
                lx, lTop + ly, lw - 210);
        // The definitions row reserves at least 28 px so the 200 px button at the right fits at
        // offset 4.
        place(bDefs, lx + lw - 200, lTop + ly + 4, 200); ly += Math.max(hd, 28) + 4;
    }

    /**
     * Creates the four widgets of one row from its stored strings, with listeners that write back
     * into r, and adds them to scrolled; placeRunRows positions them later. The id field's hint
     * shows a fluid id or tag for fluid rows and a source id for source rows.
     */
    private void buildRunRow(RunRow r, List<RunRow> rows, boolean fluid) {
        r.fId = new UiField(font, fluid ? "minecraft:water  |  #c:water" : "mana", r.id, 96);
        r.fId.method_1863(v -> r.id = v);
        r.fAmt = new UiField(font, fluid ? "mB" : "units", r.amt, 9);
        r.fAmt.method_1890(v -> v.matches("\\d{0,9}"));
        r.fAmt.method_1863(v -> r.amt = v);
        // Fluid rows open a registry picker and take the first id it returns, ignoring an empty
        // result. Source rows list every SourceDefs entry, shown as its name with the id in
        // parentheses, and store the chosen id. Both then rebuild so the id field shows the
        // choice.
        r.pick = new UiButton(0, 0, 20, 20, "icon_search", class_2561.method_43471("gui.cyanotype.browse"), () -> {
            if (fluid) host.openPopup(new RegistryPickerPopup(host, RegistryPickerPopup.Src.FLUID, true,
                    ids -> { if (!ids.isEmpty()) { r.id = ids.get(0); host.rebuildPopup(this); } }));
            else {
                List<String> ids = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (SourceDefs.Def d : SourceDefs.all()) { ids.add(d.id()); names.add(d.name() + "  (" + d.id() + ")"); }
                host.openPopup(new ListPickPopup(host, class_2561.method_43471("gui.cyanotype.pref_run_sources"),
                        ids, names, id -> { r.id = id; host.rebuildPopup(this); }).empty("gui.cyanotype.no_sources"));
            }
        });
        // RunRow does not override equals, so List.remove drops this exact row object. The rebuild
        // then leaves its widgets out.
        r.del = new UiButton(0, 0, 20, 20, "icon_close", class_2561.method_43471("gui.cyanotype.remove"),
                () -> { rows.remove(r); host.rebuildPopup(this); });
        scrolled.add(r.fId); scrolled.add(r.fAmt); scrolled.add(r.pick); scrolled.add(r.del);
    }

    /**
     * Rows are 24 px apart. Across width pw, the id field takes pw - 122 and the 70 px amount
     * field ends 48 px from the right, followed by the pick and delete buttons, 20 px each with 4
     * px gaps. Example with pw = 400: id is 278 px, amount starts at 282, pick at 356 and delete
     * at 380.
     */
    private int placeRunRows(List<RunRow> rows, int px, int top, int pw) {
        int used = 0;
        for (RunRow r : rows) {
            pf(r.fId, px, top + used, pw - 24 - 24 - 74);
            pf(r.fAmt, px + pw - 24 - 24 - 70, top + used, 70);
            pb(r.pick, px + pw - 44, top + used, 20);
            pb(r.del, px + pw - 20, top + used, 20);
            used += 24;
        }
        return used;
    }

    /**
     * Keeps only rows with a non-blank id and a positive amount, trimming the id and capping the
     * amount at 1000000000. An empty amount or "0" parses to 0, so the row is dropped. An empty
     * row list gives an empty result.
     */
    private static List<ServerSettings.Run> runs(List<RunRow> rows) {
        List<ServerSettings.Run> out = new ArrayList<>();
        for (RunRow r : rows) {
            long n = parse(r.amt, 0);
            if (!r.id.isBlank() && n > 0) out.add(new ServerSettings.Run(r.id.trim(), (int) Math.min(1000000000, n)));
        }
        return out;
    }

    /**
     * Records a red marker, the label in CY4, and a divider from just past the label to the
     * section's right edge. It always reserves 18 px.
     */
    private int section(String key, int sx, int sy, int sw) {
        class_2561 c = class_2561.method_43471(key);
        draws.add(g -> {
            g.method_25294(sx, sy + 1, sx + 3, sy + 9, UiFx.RED);
            g.method_51439(font, c, sx + 8, sy + 1, UiFx.CY4, false);
            g.method_25294(sx + 14 + font.method_27525(c), sy + 5, sx + sw, sy + 6, UiFx.DIVIDER);
        });
        return 18;
    }

    /**
     * Sets the position and width at once and takes visibility from vis, given the widget's top
     * and height.
     */
    private void place(class_339 wd, int px, int py, int pw) {
        wd.method_48229(px, py); wd.method_25358(pw); wd.field_22764 = vis(py, wd.method_25364());
    }

    /**
     * Wraps the hint to the width, but never below 60 px. The label is drawn first, with the hint
     * lines from 14 px below it, 10 px apart. Returns at least 30: one hint line gives 16 + 10 + 6
     * = 32, and three give 52. The hint supplier is read once, at layout time.
     */
    private int rowText(class_2561 label, Supplier<String> hint, int px, int py, int width) {
        var lines = font.method_1728(class_2561.method_43470(hint.get()), Math.max(60, width));
        draws.add(g -> {
            g.method_51439(font, label, px, py + 2, UiFx.LINE_WHITE, false);
            int hy = py + 14;
            for (var l : lines) { g.method_51430(font, l, px, hy, UiFx.DIM, false); hy += 10; }
        });
        return Math.max(30, 16 + lines.size() * 10 + 6);
    }

    @Override void renderContent(class_332 g, int mx, int my, float pt) {
        for (var d : draws) d.accept(g);
    }

    @Override void renderFooter(class_332 g, int mx, int my, float pt) {
        // The footer text wraps to the width left of the two footer buttons. At most two lines are
        // drawn, starting 31 px above the bottom edge.
        var lines = font.method_1728(class_2561.method_43471("gui.cyanotype.pref_footer"),
                Math.max(60, w - 14 - 80 - 84 - 24));
        int yy = y + h - 31;
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.method_51430(font, lines.get(i), x + 14, yy, UiFx.GRAY, false); yy += 10;
        }
    }
}
