package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_465;
import net.minecraft.class_7172;

public class ResearchScreen extends class_465<ResearchMenu> {

    private static final Map<String, class_2960> SPR = new HashMap<>();

    /** Cached sprite id for a texture name. */
    public static class_2960 spr(String n) {
        return SPR.computeIfAbsent(n, Cyanotype::id);
    }

    private static int OUT = -16645109, CYAN = -13638401, DIM = -14926722, RED = -45206;
    private static final int MIN_DIST = 40;
    private static final int ROOT_DIST = 44;

    /** Re-read the theme colours. */
    static void applyTheme() {
        OUT = UiFx.OUT; CYAN = Theme.SELECT; DIM = Theme.LINE_LOCKED; RED = UiFx.RED;
    }

    static boolean FULLSCREEN = true;
    private static boolean fsInit = false;
    // editor clipboard
    private static final List<class_2487> CLIP = new ArrayList<>();
    private ResearchTree working;
    private ResearchTree ghost;
    private String workingId;

    private enum Tool { MOVE, LINK, EDIT, AUTO, DELETE, IMAGE }

    private int seenVersion = -1;
    private boolean dirty = false;
    private final Deque<class_2487> undo = new ArrayDeque<>();
    private final Deque<class_2487> redo = new ArrayDeque<>();
    private final Set<String> selected = new HashSet<>();

    private double zoom = 1.0, panX = 0, panY = 0;
    private boolean invWant = true, barOpen = false; private double invT = 1.0, barT = 0.0, lastDt = 0.016;
    private Tool tool = Tool.MOVE;

    private String lastKey = ""; // detects dev mode toggling mid-session

    private boolean linkedCycle = false;
    private HoverGroup invGroup, addGroup, undoGroup, editGroup;
    private UiButton arrowBtn, bottomBtn;
    private UiButton bEdit, bSave, bPrefs, bTeam, bCollect, bAuto, bSearch, bTreeSet;
    private boolean autoCodex = true; // one-shot auto-open of the Codex
    private boolean centerSlotShown = true;
    private int bottomTextX = 0;
    private boolean openSoundDone;

    private static boolean hudOn() {
        return ClientConfig.get(ClientConfig.GAMIFY) && ClientData.labLevel;
    }

    @Override
    public void method_25432() {
        LinkedItems.clear();
        restoreFps();
        Sounds.play(ModRegistry.MACHINE_CLOSE);
        super.method_25432();
    }

    private int fpsPrev = -1;
    private int fpsSet = -1;

    /** Lower the game's frame-rate limit to the configured cap while the screen is open. */
    void applyFpsCap() {
        try {
            class_7172<Integer> opt = class_310.method_1551().field_1690.method_42524();
            int cap = ClientConfig.fpsLimit();
            // If the limit still equals what this screen set, put back the player's earlier value
            // first, so a second call re-derives the cap from the player's own setting rather than
            // from the cap applied last time.
            if (fpsPrev >= 0 && opt.method_41753() == fpsSet) {
                opt.method_41748(fpsPrev);
                fpsPrev = -1;
                fpsSet = -1;
            }
            // A cap of zero or below, or anything under 10, means no cap; any earlier cap has
            // already been undone above, so it stays off.
            if (cap <= 0 || cap < 10) return;
            int cur = opt.method_41753();
            // Only ever lowers the limit: a cap at or above the current limit changes nothing and
            // records nothing, so there is nothing to restore on close.
            if (cap >= cur) return;
            // Remember both the player's value and the value set, so restoreFps can tell whether
            // the player changed the limit meanwhile.
            fpsPrev = cur;
            fpsSet = cap;
            opt.method_41748(cap);
        } catch (Throwable e) {}
    }

    /** Put back the frame-rate limit, unless the player changed it meanwhile. */
    private void restoreFps() {
        try {
            if (fpsPrev >= 0) {
                class_7172<Integer> opt = class_310.method_1551().field_1690.method_42524();
                // If the limit no longer equals the value this screen set, the player changed it
                // while the screen was open, and that choice is kept.
                if (opt.method_41753() == fpsSet) opt.method_41748(fpsPrev);
            }
        } catch (Throwable e) {}
        // Cleared even when the option could not be read, so a later applyFpsCap starts over from
        // the player's current limit.
        fpsPrev = -1;
        fpsSet = -1;
    }

    private int lastFe = -1;
    private int lastMb = -1;
    private int readyVer = -1;
    private int readyCount = -1;
    private long lastCharge = 0L;

    /** Play the charge sound when the machine's stored energy or fluid rises (throttled). */
    private void chargeCheck(long now) {
        ResearchStationBE be = MachineInfo.be(this);
        if (be == null) return;
        int fe = be.energy.getEnergyStored();
        int mb = be.fluids.total();
        // The first reading only seeds the stored values (lastFe starts at -1), so opening the
        // screen never plays the sound; after that, 450 ms must pass between plays.
        if (lastFe >= 0 && (fe > lastFe || mb > lastMb) && now - lastCharge > 450L) {
            lastCharge = now;
            // A rise in energy plays at pitch 1.0; a rise in fluid alone plays lower, at 0.8.
            Sounds.play(ModRegistry.CHARGE, fe > lastFe ? 1.0F : 0.8F, 0.6F);
        }
        lastFe = fe;
        lastMb = mb;
    }

    private int hudX = -1;
    private int hudY;
    private int stripX;
    private int stripY;
    private int stripW;
    private final Deque<Celebration> celebQueue = new ArrayDeque<>();
    private Celebration celeb;
    private double shownFrac = 0.0;
    private String shownTreeId = "";
    private boolean dragging;
    private boolean moved;
    private boolean marquee;
    private boolean pressWasSelected;
    private int pressBtn;
    private double pressX;
    private double pressY;
    private double pressWX;
    private double pressWY;
    private double mqX0;
    private double mqY0;
    private double mqX1;
    private double mqY1;
    private double lastMx;
    private double lastMy;
    private final Map<String, int[]> dragStart = new HashMap<>();
    private ResearchNode pressNode;
    private ResearchNode hoverNode;
    private ResearchNode linkFrom;
    private TreeImage pressImage;
    private int imgX0;
    private int imgY0;
    private long lastClickMs;
    private String lastClickId;
    private Popup popup;
    private String pinnedId;
    private ResearchNode panelLast;

    private static long holdMs() {
        return ClientConfig.holdMs();
    }

    private double panelT = 0.0;
    private int panelScroll = 0;
    private boolean panelBarDrag;
    private int panelContent;
    private int panelBodyH;
    private int panelBodyY;
    private ResearchNode holdNode;
    private boolean leftHeld;
    private boolean holdFromPanel;
    private String holdVisId;
    private String bounceId;
    private long holdStart;
    private long lastHoldTick;
    private long bounceStart;
    private double holdProgress = 0.0;
    private double holdShown = 0.0;
    private final Deque<Popup> popupStack = new ArrayDeque<>();
    private static final double WAVE_STEP = 260.0;
    private static final double WAVE_NODE = 700.0;
    private String fxTreeId;
    private Map<String, Integer> fxDepth = Map.of();
    private long waveStart = -1L;
    private long waveEnd = 0L;
    private int waveMax = 1;
    private int waveDepthPlayed = 0;
    private boolean camReturn;
    private boolean treeComplete;
    private RevealAnim anim;
    private double lastTT;
    private long lastFrameMs = 0L;

    public ResearchScreen(ResearchMenu menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
        field_2792 = 336; field_2779 = 256;
        if (!fsInit) {
            FULLSCREEN = ClientConfig.get(ClientConfig.OPEN_FULLSCREEN);
            fsInit = true;
        }
        // start with the inventory collapsed in book mode (outside dev) or when a tree is already selected
        if (ClientData.bookMode && !ClientData.dev || ClientData.findByInput(menu.getInput()) != null) { invWant = false; invT = 0; }
    }

    class_327 font() { return field_22793; }
    ResearchTree activeTree() { return working != null ? working : ghost; }
    ResearchTree working() { return working; }
    // completed research for the active tree (read live from ClientData)
    Set<String> done() { ResearchTree t = activeTree(); return t == null ? Set.of() : ClientData.done(t.id); }
    boolean isDone(ResearchNode n) { return done().contains(n.id); }
    /**
     * A done node whose repReady is true counts as not done for the research gates, so it can be
     * researched again.
     */
    boolean doneNow(ResearchNode n) { return isDone(n) && !repReady(n); }
    boolean nodeShown(ResearchNode n) { return nodeVisible(n); }
    Set<String> doneSet() { return done(); }
    boolean isAvailable(ResearchNode n) { ResearchTree t = activeTree(); return t != null && t.isAvailable(n, done()); }
    /** A mystery node that is neither done nor available yet (always revealed in dev mode). */
    boolean masked(ResearchNode n) {
        // A mystery node is shown openly once it is done or available; only the nodes ahead of the
        // player's progress stay masked.
        return n.mystery && !ClientData.dev && !isDone(n) && !isAvailable(n);
    }
    void markDirty() { dirty = true; }

    /** Whether the screen pauses the game, as set in the client config. */
    @Override public boolean method_25421() {
        return ClientConfig.get(ClientConfig.PAUSE_GAME);
    }

    // Queue of choices waiting to be picked. Stored as [treeId, nodeId] so they re-resolve
    // from the live tree.
    private final Deque<String[]> choiceQueue = new ArrayDeque<>();
    private NodeDetailPopup panelDetail;

    void queueChoices(String treeId, List<String> nodes) {
        for (String nid : nodes) choiceQueue.add(new String[]{treeId, nid});
        nextChoice();
    }

    /** Open the next unanswered, still-valid choice, unless a choice popup is already up. */
    void nextChoice() {
        // Only one choice popup is shown at a time; the queue moves on when nextChoice is called
        // again.
        if (popup instanceof ChoicePopup) return;
        while (!choiceQueue.isEmpty()) {
            String[] q = choiceQueue.poll();
            ResearchTree t = ClientData.TREES.get(q[0]);
            ResearchNode n = t == null ? null : t.node(q[1]);
            // Entries are checked only when popped, so a tree or node that has since been removed,
            // no longer has choices, or was already completed is skipped quietly.
            if (n == null || n.choiceCount() == 0 || ClientData.done(q[0]).contains(q[1])) continue; // answered already
            openPopup(new ChoicePopup(this, t, n));
            return;
        }
    }

    /** Throw away any queued choices. */
    void cancelChoices() { choiceQueue.clear(); }

    /** Research via a clicked check mark: same gate as {@link #sendResearch}, carrying the mark's index. */
    void sendCheck(ResearchNode n, int mark) {
        // Same gate as sendResearch, so a click on a check mark can never send a request that a
        // plain research click would not.
        if (working == null || doneNow(n) || !isAvailable(n)) { return; }
        Sounds.play(ModRegistry.UI_CLICK);
        Platform.sendToServer(new Payloads.ClickCheck(working.id, n.id, mark));
    }

    /** The stack currently carried on the cursor. */
    class_1799 carried() { return field_2797.method_34255(); }

    /** The block-entity position behind this menu. */
    class_2338 machinePos() { return field_2797.getPos(); }

    /** Whether to phrase the interface as a quest. */
    boolean quest() { return ClientData.questWording; }

    /** The RPG or quest variant of a UI string key, if that wording is on; RPG takes precedence. */
    class_2561 trq(String base) {
        // With both RPG and quest wording on, the key gets ".rpg"; with neither, the base key is
        // used unchanged.
        return class_2561.method_43471(base + (ClientData.rpgMode ? ".rpg" : quest() ? ".quest" : ""));
    }

    /** Remember the current state for undo (call before any destructive edit); keeps the last 60. */
    void pushUndo() {
        // Snapshots are whole-tree tags from toTag; without a working tree there is nothing to
        // save.
        if (working == null) return;
        undo.push(working.toTag());
        while (undo.size() > 60) undo.removeLast();
        // Any new edit drops the redo history, since those states no longer follow from the
        // current one.
        redo.clear();
    }

    /** Ask the server to research a node, if it is available and not done yet. */
    void sendResearch(ResearchNode n) {
        if (working == null || doneNow(n) || !isAvailable(n)) return;
        Sounds.play(ModRegistry.UI_CLICK);
        Platform.sendToServer(new Payloads.Research(working.id, n.id));
    }

    /** Is there anything the player can collect right now? */
    private boolean canCollectAny() {
        if (working == null) return false;
        for (ResearchNode n : working.nodes) if (canComplete(n)) return true;
        return false;
    }

    /** The "collect all" tool — complete every node that has everything its conditions ask. */
    void collectAll() {
        // Refused while a reveal animation is running, so the tree cannot change under the
        // animation.
        if (working == null || anim != null) return;
        // The check runs on the client first, so a press with nothing collectable only plays the
        // error sound and sends nothing.
        if (!canCollectAny()) { Sounds.play(ModRegistry.UI_ERROR); return; }
        Sounds.play(ModRegistry.UI_CLICK);
        Platform.sendToServer(new Payloads.CollectAll(working.id));
    }

    /** Book mode: switch to a different tree without closing the menu. */
    void selectBookTree(String treeId) {
        if (!ClientData.bookMode) return;
        // Any open popups, including ones stacked underneath, are dropped when switching trees.
        popup = null; popupStack.clear();
        Sounds.play(ModRegistry.UI_CLOSE);
        ResearchTree cur = ClientData.findByInput(field_2797.getInput());
        // A request is sent only when a different tree is picked; picking the current tree just
        // closes the popups.
        if (cur == null || !cur.id.equals(treeId)) { Sounds.play(ModRegistry.UI_CLICK);
            Platform.sendToServer(new Payloads.SelectTree(treeId)); }
    }

    /** Dev: reset a single node. */
    void resetNode(ResearchNode n) {
        if (working == null || !ClientData.dev) return;
        Platform.sendToServer(new Payloads.ResetNode(working.id, n.id));
    }

    /** Dev: reset the whole tree, after confirmation. */
    void resetTree() {
        if (working == null || !ClientData.dev) return;
        // The id is copied now so the confirm action resets the tree that was shown when asked,
        // even if the working tree changes before the player confirms.
        String id = working.id;
        openPopup(new ConfirmPopup(this,
                class_2561.method_43471("gui.cyanotype.reset_tree"),
                class_2561.method_43469("gui.cyanotype.reset_tree_confirm",
                        working.title.isEmpty() ? working.id : working.title),
                () -> Platform.sendToServer(new Payloads.ResetTree(id))));
    }

    /** Show a popup, remembering the current one underneath so closing returns to it. */
    void openPopup(Popup p) {
        // Popups stack: the current one is pushed, and closePopup pops it back when the new one
        // closes.
        if (popup != null) popupStack.push(popup); // a popup opened from a popup returns to it on close
        // Any drag in progress is cancelled, so a drag cannot carry on under the popup.
        popup = p; dragging = false; p.init(); p.relayout();
        Sounds.play(ModRegistry.POPUP_OPEN);
    }

    /** Re-initialise and lay out a popup again. */
    void rebuildPopup(Popup p) { p.init(); p.relayout(); }

    /** Close the current popup and return to the one it was opened from. */
    void closePopup() { popup = popupStack.isEmpty() ? null : popupStack.pop(); if (popup != null) popup.relayout(); }

    private int vx() { return field_2776 + 12; }
    private int vy() { return field_2800 + 12; }
    private int vw() { return field_2792 - 24; }
    /** Viewport height: shrinks as the inventory panel opens below it. */
    private int vh() { return (int) Math.round(field_2779 - 24 - 86 * HoverGroup.ease(invT)); }
    /**
     * The view centre is the viewport middle moved by the pan offset; cx and cy are where the
     * tree's origin is drawn.
     */
    private double cx() { return vx() + vw() / 2.0 + panX; }
    private double cy() { return vy() + vh() / 2.0 + panY; }
    private boolean inViewport(double mx, double my) { return mx >= vx() && mx < vx() + vw() && my >= vy() && my < vy() + vh(); }

    /** Open (or close) the player-inventory panel; not allowed in book mode outside dev. */
    private void setInv(boolean want) {
        // In book mode outside dev the inventory can be closed but never opened.
        if (want && ClientData.bookMode && !ClientData.dev) return;
        invWant = want;
        // the inventory panel and the tool row are mutually exclusive
        if (want) barOpen = false;
    }

    /** Open (or close) the designer tool row. */
    private void setBar(boolean open) {
        barOpen = open;
        // mirrors setInv: opening one collapses the other
        if (open) invWant = false;
    }

    /** A tooltip line, with its keyboard shortcut (if any) appended in brackets. */
    private class_2561 tip(String key, String shortcut) {
        class_2561 c = class_2561.method_43471(key);
        return shortcut == null ? c : c.method_27661().method_10852(class_2561.method_43470(" [" + shortcut + "]").method_27692(class_124.field_1063));
    }

    private UiButton btn(String icon, class_2561 tip, Runnable click) {
        return new UiButton(0, 0, 20, 20, icon, tip, click);
    }

    /** Changes whenever the buttons should be rebuilt (dev toggled, context changed). */
    private String stateKey() {
        // The fields are compared as one string, so a change in any of them (dev toggled, input
        // placed or taken, a tree made) is seen as a change of the whole key.
        return ClientData.dev + "|" + ClientData.bookMode + "|" + ClientData.canDev + "|" + (!field_2797.getInput().method_7960()) + "|"
                + (activeTree() != null) + "|" + (working != null) + "|" + ClientData.teamsEnabled;
    }

    @Override
    protected void method_25426() {
        if (FULLSCREEN) {
            // Fullscreen fills the window less margins, but never below the windowed size of 336
            // by 256.
            field_2792 = Math.max(336, field_22789 - 24);
            field_2779 = Math.max(256, field_22790 - 80);
        } else {
            field_2792 = 336; field_2779 = 256;
        }
        super.method_25426();
        LinkedItems.consumePending();
        if (LinkedItems.active()) linkedCycle = true;
        lastKey = stateKey();
        Gamify.arm();
        // Applied only when no cap is active yet, so a re-init (such as a resize) does not stack
        // caps or lose the player's value.
        if (fpsPrev < 0) applyFpsCap();     // cap FPS while open
        // Re-init runs on every resize; this flag plays the open sound only once per screen.
        if (!openSoundDone) {
            openSoundDone = true;
            Sounds.play(ModRegistry.MACHINE_OPEN);
        }
        // All button fields are cleared before rebuilding, so a button not made in this pass (dev
        // off, no teams) stays null rather than pointing at a widget no longer on screen.
        arrowBtn = null; bottomBtn = null; bPrefs = null; bTeam = null; bCollect = null; bSearch = null; bAuto = null; bTreeSet = null;
        invGroup = null; addGroup = null; undoGroup = null; editGroup = null;
        bEdit = null; bSave = null;

        int vx = vx(), vy = vy(), vw = vw();

        UiButton bInv = btn("icon_inv", tip("gui.cyanotype.inventory", "Tab"), () -> setInv(!invWant)).toggled(() -> invWant);
        UiButton bCenter = btn("icon_center", tip("gui.cyanotype.center", "R"), this::resetView);
        UiButton bFit = btn("icon_expand", tip("gui.cyanotype.fit", "F"), this::fitAll);
        invGroup = new HoverGroup(bInv, +1, bCenter, bFit);
        method_37063(bInv);
        method_37063(bCenter);
        method_37063(bFit);
        UiButton bCodex = codexBtn = btn("icon_codex", tip("gui.cyanotype.codex", null), this::openCodex);
        UiButton bHelp = new UiButton(0, 0, 20, 20, null, tip("gui.cyanotype.help", "H"), this::openHelp)
                .label(() -> class_2561.method_43470("?"));
        UiButton bFull = btn("icon_full", tip("gui.cyanotype.fullscreen", "M"), this::toggleFullscreen)
                .toggled(() -> FULLSCREEN);
        // vertical column: Codex, then Help, then Fullscreen, with Dev below it
        bCodex.method_48229(vx + 4, vy + 26); bHelp.method_48229(vx + 4, vy + 48); bFull.method_48229(vx + 4, vy + 70);
        method_37063(bCodex); method_37063(bHelp); method_37063(bFull);
        if (ClientData.canDev) {
            UiButton bDev = btn("icon_dev",
                    tip("gui.cyanotype.dev", null), () -> Platform.sendToServer(new Payloads.DevToggle(!ClientData.dev)))
                    .toggled(() -> ClientData.dev);
            bDev.method_48229(vx + 4, vy + 92);
            method_37063(bDev);
        }

        // utility buttons: preferences (always), plus team settings when teams are on
        bPrefs = method_37063(btn("icon_prefs", tip("gui.cyanotype.preferences", null),
                () -> openPopup(new PreferencesPopup(this))));
        if (ClientData.teamsEnabled)
            bTeam = method_37063(btn("icon_team", tip("gui.cyanotype.team", null), () -> openPopup(new TeamPopup(this))));
        bCollect = method_37063(btn("icon_collect", tip("gui.cyanotype.collect_all", "C"), this::collectAll));
        bSearch = method_37063(btn("icon_search", tip("gui.cyanotype.search", "Ctrl+F"), this::openSearch));

        // Creating a tree needs an input item, no tree for it yet, and dev permission; otherwise
        // dev mode with a working tree offers deletion instead.
        if (!field_2797.getInput().method_7960() && activeTree() == null && ClientData.canDev) {
            // an input item with no tree yet: offer to create one
            bottomBtn = method_37063(btn("icon_newtree", tip("gui.cyanotype.create_tree", null),
                    () -> openPopup(new CreateTreePopup(this, field_2797.getInput()))));
        } else if (ClientData.dev && working != null) {
            bottomBtn = method_37063(btn("icon_trash", tip("gui.cyanotype.delete_tree", null),
                    () -> openPopup(new ConfirmPopup(this,
                            class_2561.method_43471("gui.cyanotype.delete_tree"),
                            class_2561.method_43469("gui.cyanotype.delete_tree_confirm", working.title.isEmpty() ? working.id : working.title),
                            () -> Platform.sendToServer(new Payloads.DeleteTree(working.id))))));
        }

        // the arrow toggles the designer tool row
        if (ClientData.dev) {
            arrowBtn = new UiButton(vx + vw - 24, vy + 26, 20, 20, null, tip("gui.cyanotype.tools", null), () -> setBar(!barOpen))
                    .dynIcon(() -> barOpen ? "icon_arrow_up" : "icon_arrow_down").toggled(() -> barOpen);
            method_37063(arrowBtn);

            // designer actions, grouped: Add (hover → move / link / image)
            UiButton bAdd = btn("icon_plus", tip("gui.cyanotype.tool_add", "N"), this::addNode);
            UiButton bMove = btn("icon_move", tip("gui.cyanotype.tool_move", "1"), () -> setTool(Tool.MOVE)).toggled(() -> tool == Tool.MOVE);
            UiButton bLink = btn("icon_link", tip("gui.cyanotype.tool_link", "2"), () -> setTool(Tool.LINK)).toggled(() -> tool == Tool.LINK);
            UiButton bImg = btn("icon_image", tip("gui.cyanotype.tool_image", "6 / I"), () -> setTool(Tool.IMAGE)).toggled(() -> tool == Tool.IMAGE);
            addGroup = new HoverGroup(bAdd, -1, bMove, bLink, bImg);

            bEdit = btn("icon_edit", tip("gui.cyanotype.tool_edit", "3"), () -> setTool(Tool.EDIT)).toggled(() -> tool == Tool.EDIT);
            bAuto = btn("icon_auto", tip("gui.cyanotype.tool_auto", "5"), () -> setTool(Tool.AUTO)).toggled(() -> tool == Tool.AUTO);
            // tree-wide settings
            bTreeSet = btn("icon_prefs", tip("gui.cyanotype.tree_settings", null),
                    () -> { if (working != null) openPopup(new TreeSettingsPopup(this, working)); });
            editGroup = new HoverGroup(bEdit, -1, bAuto, bTreeSet);

            UiButton bUndo = btn("icon_undo", tip("gui.cyanotype.undo", "Ctrl+Z"), this::undo);
            UiButton bRedo = btn("icon_redo", tip("gui.cyanotype.redo", "Ctrl+Y"), this::redo);
            UiButton bDel = btn("icon_trash", tip("gui.cyanotype.tool_delete", "4 / Del"), () -> setTool(Tool.DELETE)).toggled(() -> tool == Tool.DELETE);
            UiButton bReset = btn("icon_reset", tip("gui.cyanotype.reset_tree", null), this::resetTree);
            undoGroup = new HoverGroup(bUndo, -1, bRedo, bDel, bReset);

            bSave = btn("icon_save", tip("gui.cyanotype.tool_save", "Ctrl+S"), this::saveTree).toggled(() -> dirty);

            // Buttons are added in this order, which is also their order among the screen's
            // children.
            for (UiButton b : List.of(bMove, bLink, bImg, bAdd, bEdit, bAuto, bTreeSet, bRedo, bDel, bReset, bUndo, bSave)) method_37063(b);
        }

        // remember which children belong to the screen itself
        own.clear();
        own.addAll(method_25396());
        if (popup != null) popup.relayout();
        // auto-open the Codex once, in book mode with an empty input and no popup up
        if (autoCodex) {
            autoCodex = false;
            if (ClientData.bookMode && field_2797.getInput().method_7960() && popup == null
                    && ClientConfig.get(ClientConfig.AUTO_CODEX)) openCodex();
        }
    }

    final Set<Object> own = Collections.newSetFromMap(new IdentityHashMap<>());
    private UiButton codexBtn;
}
