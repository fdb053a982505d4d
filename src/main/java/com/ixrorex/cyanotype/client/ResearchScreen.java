package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.DifficultyState;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.LineStyle;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.RevealTiming;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.Chunked;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5481;
import net.minecraft.class_638;
import net.minecraft.class_7172;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

@SuppressWarnings("null")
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
    // working copy + a ghost used to animate the close
    private ResearchTree working;
    private ResearchTree ghost;
    /** Id of the tree this session works on. */
    private String workingId;

    /** Editor tools, one selected at a time. */
    private enum Tool { MOVE, LINK, EDIT, AUTO, DELETE, IMAGE }

    private int seenVersion = -1;
    private boolean dirty = false;
    private final Deque<class_2487> undo = new ArrayDeque<>();
    private final Deque<class_2487> redo = new ArrayDeque<>();
    /** Selected node ids — the group the buttons act on. */
    private final Set<String> selected = new HashSet<>();

    // camera
    private double zoom = 1.0, panX = 0, panY = 0;
    // inventory panel + tool bar: smooth slide, invWant / barOpen are the destinations
    private boolean invWant = true, barOpen = false; private double invT = 1.0, barT = 0.0, lastDt = 0.016;
    private Tool tool = Tool.MOVE;

    private String lastKey = ""; // detects dev mode toggling mid-session

    private boolean linkedCycle = false;
    // dynamic widgets
    private HoverGroup invGroup, addGroup, undoGroup, editGroup;
    private UiButton arrowBtn, bottomBtn;
    private UiButton bEdit, bSave, bPrefs, bTeam, bCollect, bAuto, bSearch, bTreeSet;
    private boolean autoCodex = true; // one-shot auto-open of the Codex
    private boolean centerSlotShown = true;
    // Bottom-row and HUD positions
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
    /** Ready-node count, recounted when progress changes; a rise plays the ready sound. */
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
    // marquee selection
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
    /** Real cursor position from the last frame. */
    private double lastMx;
    private double lastMy;
    private final Map<String, int[]> dragStart = new HashMap<>();
    private ResearchNode pressNode;
    // interaction
    private ResearchNode hoverNode;
    private ResearchNode linkFrom;
    private TreeImage pressImage;
    private int imgX0;
    private int imgY0;
    private long lastClickMs;
    private String lastClickId;
    // popups + completion
    private Popup popup;
    /** Pinned node id; the favourite toggle prefers it over the hovered node. */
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
    // Tree master-reveal sequencer (depth wave).
    private String fxTreeId;
    private Map<String, Integer> fxDepth = Map.of();
    private long waveStart = -1L;
    private long waveEnd = 0L;
    private int waveMax = 1;
    private int waveDepthPlayed = 0;
    /** Eases the camera back to 1:1 instead of resetting it at once. */
    private boolean camReturn;
    private boolean treeComplete;
    private RevealAnim anim;
    private double lastTT;
    /** Time of the previous frame, in ms. */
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

    /** Reposition the docked widgets after each frame's layout. */
    private void layoutDynamic(double mx, double my) {
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();
        double dt = lastDt;
        // inventory arrow: top-left
        if (invGroup != null) invGroup.update(vx + 4, vy + 4,
            dt, mx, my, true, true, vy, vy + vh);
        // bottom-left row: prefs, optional team, bottom button
        int bbx = vx + 4;
        if (bPrefs != null) { bPrefs.method_48229(bbx, vy + vh - 24); bbx += 24; }
        if (bTeam != null) { bTeam.method_48229(bbx, vy + vh - 24); bbx += 24; }
        if (bottomBtn != null) { bottomBtn.method_48229(bbx, vy + vh - 24); bbx += 24; }
        bottomTextX = bbx + 6;
        if (bCollect != null) {
            bCollect.method_48229(vx + vw - 24, vy + 4);
            bCollect.field_22764 = working != null;
            bCollect.field_22763 = anim == null && canCollectAny();
        }
        if (bSearch != null) {
            bSearch.method_48229(vx + vw - 24, vy + 26);
            bSearch.field_22764 = working != null;
            bSearch.field_22763 = anim == null && working != null;
        }
        // editor arrow + tool bar: slides in from the right
        if (arrowBtn != null) {
            double e = HoverGroup.ease(barT);
            int rx = vx + vw - 24;
            int arrowY = vy + (working != null ? 48 : 4);
            int top = arrowY + 22;
            int total = 92;
            // Order from top: add, edit, undo, save
            arrowBtn.method_48229(rx, arrowY);
            boolean show = barT > 0.001, ready = barT >= 0.999;
            int[] ys = new int[4];
            for (int i = 0; i < 4; i++)
                ys[i] = (int) Math.round(top + i * 22 - (1 - e) * total);
            addGroup.update(rx, ys[0], dt, mx, my, ready, show, top, vy + vh);
            undoGroup.update(rx, ys[2], dt, mx, my, ready, show, top, vy + vh);
            editGroup.update(rx, ys[1], dt, mx, my, ready, show, top, vy + vh);
            bSave.method_48229(rx, ys[3]);
            // keep the sliding buttons clipped to the bar area
            for (UiButton b : new UiButton[] { addGroup.main, undoGroup.main, bEdit, bSave }) {
                b.field_22764 = show;
                b.field_22763 = ready;
                b.clip(rx - 1, top, rx + 21, vy + vh);
            }
        }
    }

    private void setTool(Tool t) {
        if (t != tool) Sounds.play(ModRegistry.TOOL_SWITCH);
        tool = t;
        linkFrom = null;
    }

    /** Opens the help popup, optionally at the named section. */
    private void openHelp() { openHelp(null); }
    void openHelp(String section) {
        if (popup instanceof HelpPopup) closePopup();
        openPopup(new HelpPopup(this, section));
    }

    // sparks around the codex button and on the tree when something unlocks
    private final SparkFx codexSparks = new SparkFx(), treeSparks = new SparkFx();
    private long sparkLast = 0;

    private static final int[] SPARK_COLORS = { 0xFF7FE8FF, 0xFFBFF6FF, 0xFFFFE98A, 0xFFFFFFFF };

    private void renderSparks(class_332 g, boolean modal, long now) {
        // Spark delta is in ms, capped at 50 and defaulting to 16 on the first frame.
        double dt = sparkLast == 0 ? 16 : Math.min(50, now - sparkLast);
        sparkLast = now;
        // unlocks are consumed even when no burst is shown for them
        for (ClientData.Unlock u : ClientData.pollUnlocks(System.currentTimeMillis())) {
            if (modal || anim != null) continue;
            if (ClientConfig.get(ClientConfig.SPARKS_CODEX) && codexBtn != null)
                codexSparks.burst(codexBtn.method_46426() + 10, codexBtn.method_46427() + 10, 5, SPARK_COLORS, now);
            if (ClientConfig.get(ClientConfig.SPARKS_TREE) && working != null && u.treeId().equals(working.id))
                treeSparks.burst(0, 0, 7, SPARK_COLORS, now);
        }
        if (codexSparks.empty() && treeSparks.empty()) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 90);
        if (!modal) codexSparks.render(g, now, 0, 0, 1, dt);
        // tree sparks follow the camera, clipped to the viewport
        g.method_44379(vx(), vy(), vx() + vw(), vy() + vh());
        treeSparks.render(g, now, cx(), cy(), zoom, dt);
        g.method_44380();
        g.method_51448().method_22909();
    }

    private void openCodex() {
        openPopup(new CodexPopup(this));
    }
    void rebuild() { method_41843(); }
    /** Switch between windowed and fullscreen layout. */
    void setFullscreen(boolean on) {
        if (FULLSCREEN == on) return;
        FULLSCREEN = on;
        method_41843();
    }
    private void toggleFullscreen() { FULLSCREEN = !FULLSCREEN; method_41843(); }

    @Override
    public void method_37432() {
        super.method_37432();
        // queued choices are shown only while no popup is open
        if (popup != null) popup.tick();
        else if (!choiceQueue.isEmpty()) nextChoice();
        // The state key detects changes, so the screen rebuilds when the key differs.
        if (!lastKey.equals(stateKey())) rebuild();
    }

    /** Client data changed: rebuild now instead of waiting for the next tick. */
    public void onDataChanged() {
        if (!lastKey.equals(stateKey())) rebuild();
    }

    /** Team state changed: refresh the team popup, then rebuild if the team button must appear or vanish. */
    public void onTeamChanged() {
        if (popup instanceof TeamPopup tp) tp.tick();
        // Rebuilds only when the team button's presence disagrees with teamsEnabled.
        if ((bTeam != null) != ClientData.teamsEnabled) rebuild();
    }

    private void startAnim(ResearchTree t, boolean appearing, long now) {
        // animation off: apply the end state at once
        if (!ClientConfig.get(ClientConfig.REVEAL_ANIM)) {
            anim = null;
            if (!appearing) ghost = null;
            zoom = 1; panX = 0; panY = 0;
            linkFrom = null; hoverNode = null; popup = null; popupStack.clear(); selected.clear(); pinnedId = null; holdNode = null; fxTreeId = null; waveStart = -1; camReturn = false;
            return;
        }
        if (appearing) Sounds.play(ModRegistry.TREE_REVEAL, 1f, 0.7f);
        anim = new RevealAnim(t, appearing, now, this::nodeVisible);
        // On close, lastTT starts just past the end so every node's unpop is crossed as the clock
        // runs backwards.
        lastTT = appearing ? -1 : anim.totalMs + 1;
        if (appearing) { zoom = 1; panX = 0; panY = 0; }
        linkFrom = null; hoverNode = null; popup = null; popupStack.clear(); selected.clear(); pinnedId = null; holdNode = null;
        fxTreeId = null; waveStart = -1; camReturn = false;
    }

    private long dirtyAt = 0;

    private static final double EMERGE_MS = 750;

    /** Autosaves dev edits, follows tree changes and starts the open/close animation. */
    private void resolve(long now) {
        // dev autosave after 30 s of unsaved edits
        if (dirty && working != null && ClientData.dev && ClientConfig.get(ClientConfig.AUTOSAVE_TREE)) {
            if (dirtyAt == 0) dirtyAt = now;
            else if (now - dirtyAt >= 30_000) { dirtyAt = 0; saveTree(); }
        } else dirtyAt = 0;

        ResearchTree t = ClientData.findByInput(this.field_2797.getInput());
        if (t == null) {
            if (working != null) {
                ghost = working;
                setInv(true);
                startAnim(ghost, false, now);
                working = null; workingId = null; dirty = false;
                undo.clear(); redo.clear();
            }
        } else if (working != null && t.id.equals(workingId)) {
            // adopt new tree data unless there are unsaved edits
            if (!dirty && seenVersion != ClientData.treeVersion) {
                working = t.copy();
                seenVersion = ClientData.treeVersion;
                // Drops selections of nodes that no longer exist in the new copy.
                selected.removeIf(id -> working.node(id) == null);
            }
        } else {
            // a different tree: start fresh and play the reveal
            dirty = false; undo.clear(); redo.clear(); ghost = null;
            working = t.copy(); workingId = t.id; seenVersion = ClientData.treeVersion;
            invWant = false;
            startAnim(working, true, now);
        }
    }

    /** Per-frame update of slides, camera and the reveal animation. */
    private void tickAnim(long now) {
        // The frame delta is clamped to 0.1 s so a stall does not jump slides or the camera.
        double dt = lastFrameMs == 0 ? 0.016
            : Math.min(0.1, (now - lastFrameMs) / 1000.0);
        lastFrameMs = now;
        lastDt = dt;
        if (!ClientData.dev) barOpen = false;
        if (fxTreeId != null && (now > waveEnd || working == null || !fxTreeId.equals(working.id))) {
            fxTreeId = null; waveStart = -1;
        }
        // ease the camera back to 1:1
        if (camReturn) {
            // Frame-rate independent exponential ease: k = 1 - e^(-5·dt), about 0.077 at 16 ms.
            double k = 1 - Math.exp(-dt * 5.0);
            zoom += (1 - zoom) * k; panX -= panX * k; panY -= panY * k;
            if (Math.abs(zoom - 1) < 0.01 && Math.abs(panX) < 1 && Math.abs(panY) < 1) {
                zoom = 1; panX = 0; panY = 0; camReturn = false;
            }
        }
        tickPanelAndHold(now, dt);
        tickFocus(dt);
        // the socket inventory closes once its node is gone, done, or filled with nothing carried
        if (socketInv) {
            ResearchNode sn = working != null && socketInvNode != null ? working.node(socketInvNode) : null;
            int slot = sn == null ? -1 : socketIdx(sn);
            if (sn == null || slot < 0 || isDone(sn)
                || socketFilled(sn, slot) && field_2797.method_34255().method_7960()) {
                closeSocketInv();
            }
        }
        // Slides take 0.30 s end to end and are clamped to 0..1.
        invT = Math.max(0, Math.min(1, invT + (invWant ? 1 : -1) * dt / 0.30));
        barT = Math.max(0, Math.min(1, barT + (barOpen ? 1 : -1) * dt / 0.30));
        if (anim == null) return;
        if (anim.finished(now)) {
            zoom = 1; panX = 0; panY = 0;
            if (!anim.appearing) ghost = null;
            anim = null;
            return;
        }
        double tt = anim.clock(now);
        // pop sounds for nodes passed since the last frame, at most 3 per frame
        int played = 0;
        for (ResearchNode n : anim.tree.nodes) {
            if (!nodeVisible(n)) continue;
            double ps = anim.popStart(n);
            // A node pops when its start time falls between the last clock and this one. On close
            // the clock runs backwards, so the comparison flips.
            boolean hit = anim.appearing ? ps > lastTT && ps <= tt : ps < lastTT && ps >= tt;
            // played++ still counts after the limit; it only caps sounds at 3 per frame, not the
            // scan.
            if (hit && played++ < 3)
                Sounds.play(anim.appearing ? ModRegistry.NODE_POP : ModRegistry.NODE_UNPOP,
                    0.8f + Math.min(0.6f, 0.07f * anim.depth(n)), 0.6f);
        }
        lastTT = tt;
        double[] tg = anim.camera(tt, vw(), vh());
        double k = 1 - Math.exp(-dt * 6.0);
        zoom += (tg[0] - zoom) * k;
        panX += (tg[1] - panX) * k;
        panY += (tg[2] - panY) * k;
    }

    /** Current animation clock, or 0 without an animation. */
    private double animClock() {
        return anim == null ? 0 : anim.clock(class_156.method_658());
    }

    /** node id -> id of the unfilled socket that hides it. */
    private final Map<String, String> sockHidden = new HashMap<>();
    /** node id -> start time of its emergence after its socket was filled. */
    private final Map<String, long[]> emerging = new HashMap<>();
    /** node id -> depth below the socket; delays its emergence. */
    private final Map<String, Integer> emergeDepth = new HashMap<>();
    private final Set<String> emergeSounded = new HashSet<>();
    private final Map<String, Boolean> sockWasFilled = new HashMap<>();
    /** socket id -> time of its last flash. */
    private final Map<String, Long> sockFlash = new HashMap<>();
    private int sockVer = -1;
    private String sockTreeId = "";
    /** Inventory opened for a socket node; closes again once the socket no longer needs it. */
    private boolean socketInv;
    private boolean invBeforeSocket;
    private String socketInvNode;
    static int socketIdx(ResearchNode n) {
        for (int i = 0; i < n.tasks.size(); i++)
            if (n.tasks.get(i).kind() == NodeTask.Kind.SOCKET) return i;
        return -1;
    }
    private boolean socketFilled(ResearchNode n, int idx) {
        return working != null && TaskUi.ok(working, n, idx);
    }

    private void refreshSockets() {
        if (working == null) {
            // the ghost keeps its hidden nodes through the close animation
            if (ghost == null) sockHidden.clear();
            sockVer = -1; sockTreeId = "";
            return;
        }
        // The key changes when progress, tree data or the working copy object changes. A hash
        // collision would only skip one recompute.
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion
            + System.identityHashCode(working) * 7;
        // Runs every time sockHidden(n) is queried, so the rest only runs when the inputs change.
        if (ver == sockVer) return;
        sockVer = ver;
        // Flashes and emergence only fire within the same tree; switching trees must not treat
        // every socket as newly filled.
        boolean sameTree = working.id.equals(sockTreeId);
        sockTreeId = working.id;
        // the previous state, to find nodes that were just revealed
        Map<String, String> prev = new HashMap<>(sockHidden);
        Map<String, Boolean> filledBefore = new HashMap<>(sockWasFilled);
        sockHidden.clear();
        Map<String, List<ResearchNode>> kids = new HashMap<>();
        boolean any = false;
        for (ResearchNode n : working.nodes) {
            if (socketIdx(n) >= 0) any = true;
            for (String p : n.parents) kids.computeIfAbsent(p, y -> new ArrayList<>()).add(n);
        }
        if (any) {
            // every descendant of an unfilled, not done socket is hidden
            for (ResearchNode so : working.nodes) {
                int slot = socketIdx(so);
                if (slot < 0 || isDone(so)) continue;
                if (socketFilled(so, slot)) continue;
                // Breadth-first walk from the socket's children. The containsKey check stops
                // revisits on shared descendants and cycles, and the first socket that reaches a
                // node owns it.
                ArrayDeque<ResearchNode> q = new ArrayDeque<>(kids.getOrDefault(so.id, List.of()));
                while (!q.isEmpty()) {
                    ResearchNode c = q.poll();
                    if (sockHidden.containsKey(c.id)) continue;
                    sockHidden.put(c.id, so.id);
                    q.addAll(kids.getOrDefault(c.id, List.of()));
                }
            }
        }
        // flash sockets that were just filled in the same tree
        long now = class_156.method_658();
        boolean fitted = false;
        sockWasFilled.clear();
        for (ResearchNode so : working.nodes) {
            int slot = socketIdx(so);
            if (slot < 0) continue;
            boolean f = socketFilled(so, slot);
            sockWasFilled.put(so.id, f);
            // Only a false-to-true change counts. A socket with no earlier entry (null) is new,
            // not just filled, so it does not flash.
            if (sameTree && f && Boolean.FALSE.equals(filledBefore.get(so.id))) {
                fitted = true;
                sockFlash.put(so.id, now);
            }
        }
        // The fit sound is held back during the reveal or close animation.
        if (fitted && anim == null) {
            Sounds.play(ModRegistry.SOCKET_FIT, 1f, 0.8f);
        }
        // nodes no longer hidden emerge level by level, timed like the reveal animation
        if (sameTree && anim == null) {
            RevealTiming tm = new RevealTiming(working);
            // RevealTiming values are multiplied by 50, i.e. taken as ticks converted to ms (20
            // per second).
            stepMs = tm.step * 50.0;
            lineMs = tm.line * 50.0;
            popMs = tm.pop * 50.0;
            // depth = distance below the socket that hid the node
            Map<String, Integer> depth = new HashMap<>();
            for (var en : prev.entrySet()) {
                // Nodes that are still hidden (possibly under another socket) do not emerge yet.
                if (sockHidden.containsKey(en.getKey())) continue;
                if (!depth.containsKey(en.getKey())) {
                    ArrayDeque<String> q = new ArrayDeque<>();
                    Map<String, Integer> d = new HashMap<>();
                    // Depth is measured from the hiding socket's children at 1, by BFS. Nodes
                    // reached by an earlier socket walk keep the depth they got first
                    // (putIfAbsent).
                    for (ResearchNode c : kids.getOrDefault(en.getValue(), List.of())) { d.put(c.id, 1); q.add(c.id); }
                    while (!q.isEmpty()) {
                        String x = q.poll();
                        for (ResearchNode c : kids.getOrDefault(x, List.of()))
                            if (!d.containsKey(c.id)) { d.put(c.id, d.get(x) + 1); q.add(c.id); }
                    }
                    for (var e2 : d.entrySet()) depth.putIfAbsent(e2.getKey(), e2.getValue());
                }
                emerging.put(en.getKey(), new long[]{ now });
                // Defaults to depth 1 when the node is not reachable from its old socket any more.
                emergeDepth.put(en.getKey(), depth.getOrDefault(en.getKey(), 1));
                emergeSounded.remove(en.getKey());
                sockFlash.put(en.getValue(), now);
            }
        } else {
            emerging.clear(); emergeDepth.clear(); emergeSounded.clear();
        }
    }

    private double stepMs = 300, lineMs = 200, popMs = 300; // level step / line / pop durations

    /** Per-node {lineFrac, popScale} of the emergence: the line into the node
     *  draws first, then the node pops; deeper nodes start later by stepMs per level. */
    private double[] emergeInfo(ResearchNode n, long now) {
        long[] e = emerging.get(n.id);
        if (e == null) return new double[]{1, 1};
        int dpt = emergeDepth.getOrDefault(n.id, 1);
        double t = now - e[0];
        // Schedule per node: the line grows over [lo, lo+lineMs], then the pop runs over the next
        // popMs. For example, depth 3 with the defaults gives a line at 600–800 ms and a pop at
        // 800–1100 ms.
        double lo = (dpt - 1) * stepMs, gEnd = lo + lineMs, pop = gEnd + popMs;
        // Finished entries are removed here, so the emerging map drains lazily as nodes are drawn.
        if (t >= pop) { emerging.remove(n.id); emergeDepth.remove(n.id); emergeSounded.remove(n.id);
                        return new double[]{1, 1}; }
        double lf = Math.max(0, Math.min(1, (t - lo) / lineMs));
        double sc = RevealAnim.pop((t - gEnd) / popMs);
        // Set.add returns true only the first time, so each node plays its pop sound once per
        // emergence.
        if (sc > 0 && emergeSounded.add(n.id))
            Sounds.play(ModRegistry.NODE_POP, 0.8f + Math.min(0.6f, 0.07f * dpt), 0.6f);
        return new double[]{ lf, sc };
    }

    private boolean sockHidden(ResearchNode n) {
        refreshSockets();
        return sockHidden.containsKey(n.id);
    }

    /** Whether a done repeatable node's interval has passed, by world time. */
    boolean repReady(ResearchNode n) {
        if (!n.repeatable || working == null || !isDone(n)) return false;
        class_638 w = class_310.method_1551().field_1687;
        if (w == null) return false;
        long at = ClientData.TASKS.getOrDefault(ProgressData.repKey(working.id, n.id), 0L);
        if (at <= 0) return true;
        // Repeat time is stored as the world tick plus one, so that 0 can mean "no record";
        // subtracting 1 recovers the tick. Ready once repeatSeconds * 20 ticks have passed, e.g.
        // 60 s means 1200 ticks.
        return w.method_8510() - (at - 1) >= n.repeatSeconds * 20L;
    }
    /** Whole seconds until {@link #repReady}, rounded up. */
    int repSecondsLeft(ResearchNode n) {
        class_638 w = class_310.method_1551().field_1687;
        if (w == null || working == null || !n.repeatable) return 0;
        long at = ClientData.TASKS.getOrDefault(ProgressData.repKey(working.id, n.id), 0L);
        if (at <= 0) return 0;
        // Ticks left until ready, using the same tick-plus-one record as repReady.
        long left = n.repeatSeconds * 20L - (w.method_8510() - (at - 1));
        // Rounds up to whole seconds, e.g. 21 ticks left gives 2, and 1 tick left gives 1, so the
        // count only reaches 0 once the node is ready.
        return left <= 0 ? 0 : (int) ((left + 19) / 20);
    }
    /** 0..1 progress of the repeat interval; 1 when there is no record. */
    double repFrac(ResearchNode n) {
        class_638 w = class_310.method_1551().field_1687;
        if (w == null || working == null) return 1;
        long at = ClientData.TASKS.getOrDefault(ProgressData.repKey(working.id, n.id), 0L);
        if (at <= 0) return 1;
        // The divisor is at least 20 ticks, so a repeatSeconds of 0 cannot divide by zero.
        return UiFx.clamp01((w.method_8510() - (at - 1)) / Math.max(20.0, n.repeatSeconds * 20.0));
    }

    /** With socket auto-inventory on, opens the inventory for a socket node;
     *  the previous state comes back when it closes (see tickAnim). */
    private void openSocketInv(ResearchNode n) {
        if (!ClientConfig.get(ClientConfig.SOCKET_AUTO_INV) || popup != null) return;
        // The state from before the socket is saved only on first open, so chained sockets restore
        // the original.
        if (!socketInv) invBeforeSocket = invWant;
        socketInv = true;
        socketInvNode = n.id;
        invWant = true;
        barOpen = false;
    }
    private void closeSocketInv() {
        if (!socketInv) return;
        socketInv = false;
        socketInvNode = null;
        // In book mode the inventory is restored only for dev.
        invWant = invBeforeSocket && (!ClientData.bookMode || ClientData.dev);
    }

    private boolean socketClick(ResearchNode n) {
        int idx = socketIdx(n);
        if (idx < 0 || working == null || doneNow(n)) return false;
        boolean carrying = !field_2797.method_34255().method_7960();
        // Dev clicks with an empty cursor fall through to other handling instead of the socket.
        if (ClientData.dev && !carrying) return false;
        if (!isAvailable(n)) return false;
        // Removal is tried before insertion, so clicking a filled socket always takes the item
        // out, even when carrying one.
        if (socketFilled(n, idx)) {
            // take the item back out
            Platform.sendToServer(new Payloads.Socket(working.id, n.id, idx, true));
            Sounds.play(ModRegistry.UI_CLICK);
            return true;
        }
        if (carrying) {
            Platform.sendToServer(new Payloads.Socket(working.id, n.id, idx, false));
            Sounds.play(ModRegistry.UI_CLICK);
            return true;
        }
        openSocketInv(n);
        return true;
    }

    /** Position offset of the panel. */
    private int panelOffX = 0, panelOffY = 0;

    // ---- Reveal-until sockets ------------------------------

    private void drawSocket(class_332 g, com.ixrorex.cyanotype.data.ResearchNode n, int size, long now) {
        Long born = sockFlash.get(n.id);
        if (born == null) return;
        // The flash lasts 950 ms; once it is done the entry is removed, so the burst plays only
        // once per start.
        double u = (now - born) / 950.0;
        if (u >= 1) { sockFlash.remove(n.id); return; }
        double r = size / 2.0 + 4;
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4 + 0.4;
            // Sparkles drift 24 px outward and shrink from 3 px to 1 px over the flash.
            double rr = r + u * 24;
            UiFx.sparkle(g, (int) Math.round(Math.cos(a) * rr), (int) Math.round(Math.sin(a) * rr),
                    (int) Math.max(1, 3 * (1 - u)), UiFx.CY4);
        }
    }

    /** Single source of truth: node hidden in the live tree? Dev previews everything. */
    private boolean nodeVisible(com.ixrorex.cyanotype.data.ResearchNode n) {
        var t = activeTree();
        if (ClientData.dev) return true;
        if (sockHidden(n)) return false;
        if (!t.isVisible(n, done())) return false;
        // Dead nodes are hidden only when the tree asks for it.
        if (t.hideDead && isDead(n)) return false; // unreachable, lazy-prune
        // Threshold mode: locked until enough of the node's requirements are met.
        if (n.revealMode == 4
                && n.revealTasks > 0 && !isDone(n) && metCount(n) < n.revealTasks) return false;
        return true;
    }

    /** How many of this node's costs, XP and tasks are met right now (throttled). */
    private final java.util.Map<com.ixrorex.cyanotype.data.ResearchNode, Integer> metCache = new java.util.HashMap<>();
    private long metAt = 0;
    private int metVer = -1;
    int metCount(com.ixrorex.cyanotype.data.ResearchNode n) {
        long now = net.minecraft.class_156.method_658();
        // Progress and tree versions fold into one key, so a change in either clears the cache;
        // the 250 ms age limit also catches changes to inventory and XP, which bump neither
        // version.
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion;
        // The cache empties on every new version and at least every 250 ms, so counts show
        // inventory changes within a quarter second without recounting every frame.
        if (now - metAt > 250 || ver != metVer) { metCache.clear(); metAt = now; metVer = ver; }
        Integer c = metCache.get(n);
        if (c != null) return c;
        int k = 0;
        var p = net.minecraft.class_310.method_1551().field_1724;
        if (p != null) {
            for (var ic : n.costs) if (ic.countIn(p.method_31548()) >= ic.count) k++;
            // Creative-mode players count the XP requirement as met whatever their level.
            if (n.xpLevels > 0 && (p.method_7337() || p.field_7520 >= n.xpLevels)) k++;
        }
        // Task checks need the working tree; with none loaded, only costs and XP are counted.
        if (working != null)
            for (int i = 0; i < n.tasks.size(); i++)
                if (TaskUi.ok(working, n, i)) k++;
        metCache.put(n, k);
        return k;
    }

    /** Text-hidden ("ciphered") and not yet unlocked: icon only, no specific
     *  labels/descriptions. Committed progress and DEV always show real text. */
    boolean textHidden(com.ixrorex.cyanotype.data.ResearchNode n) {
        return n.hideText && !ClientData.dev && !isDone(n);
    }

    /** Lock reason: the node's own message, else the tree's. */
    String lockText(com.ixrorex.cyanotype.data.ResearchNode n) {
        if (!n.lockMessage.isEmpty()) return n.lockMessage;
        var t = activeTree();
        return t == null ? "" : t.lockMessage;
    }

    /** Unreachable nodes, live, in this tree. */
    private java.util.Set<String> deadCache = java.util.Set.of();
    private int deadVer = -1;
    private String deadTree = "";
    java.util.Set<String> dead() {
        var t = activeTree();
        if (t == null) return java.util.Set.of();
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion;
        // The unreachable set is recomputed only when progress, tree data or the open tree
        // changes.
        if (ver != deadVer || !t.id.equals(deadTree)) {
            deadCache = t.unreachable(done());
            deadVer = ver;
            deadTree = t.id;
        }
        return deadCache;
    }
    boolean isDead(com.ixrorex.cyanotype.data.ResearchNode n) { return !isDone(n) && dead().contains(n.id); }

    /** Per-node cross-tree link bits plus whether the outside parents are done,
     *  cached for 400 ms per tree. bit0 = waits on another tree, bit1 = exclusion
     *  across trees, bit2 = a node in another tree depends on this one. */
    private final java.util.Map<String, int[]> portalCache = new java.util.HashMap<>();
    private long portalAt = 0;
    private String portalTree = "";
    private int[] portal(com.ixrorex.cyanotype.data.ResearchTree t, com.ixrorex.cyanotype.data.ResearchNode n) {
        long now = net.minecraft.class_156.method_658();
        // The whole cache drops every 400 ms or when the tree changes, because other trees'
        // progress and cross-refs can shift without this tree's versions changing.
        if (now - portalAt > 400 || !t.id.equals(portalTree)) {
            portalCache.clear();
            portalAt = now;
            portalTree = t.id;
        }
        int[] c = portalCache.get(n.id);
        if (c != null) return c;
        int bits = 0, ok = 1;
        for (var p : n.parents)
            if (com.ixrorex.cyanotype.data.CrossRef.isRef(p) && ClientData.refNode(p) != null) {
                bits |= 1; // depends on another tree
                // ok stays 1 only while every outside parent is done; a node with no outside
                // parents also reports 1.
                if (!done().contains(p)) ok = 0;
            }
        String me = t.ref(n.id);
        for (var e : n.excludes)
            if (com.ixrorex.cyanotype.data.CrossRef.isRef(e) && ClientData.refNode(e) != null) bits |= 2;
        // Blockers from other trees don't show in this tree's own data; take them
        // from the live cross-ref map.
        if (!ClientData.CROSS.blockers(me).isEmpty()) bits |= 2;
        // The scan stops at the first outgoing dependent found, since bit2 is only a yes or no.
        for (var o : ClientData.TREES.values())
            if (o != t && (bits & 4) == 0)
                for (var m : o.nodes)
                    if (m.parents.contains(me) || (m.excludeRest && m.parents.contains(me))) {
                        bits |= 4;
                        break;
                    }
        c = new int[]{bits, ok};
        portalCache.put(n.id, c);
        return c;
    }

    /** Does it wait on a node in another tree? */
    private boolean hasOutsideParent(com.ixrorex.cyanotype.data.ResearchNode n) {
        for (var p : n.parents)
            if (com.ixrorex.cyanotype.data.CrossRef.isRef(p) && ClientData.refNode(p) != null) return true;
        return false;
    }

    /** Faint orbit dots in the legend colors. Doubles as the
     *  at-a-glance tell that a node touches another tree. */
    private void drawPortal(net.minecraft.class_332 g, com.ixrorex.cyanotype.data.ResearchTree t,
                            com.ixrorex.cyanotype.data.ResearchNode n, int size, boolean dead) {
        if (!com.ixrorex.cyanotype.ClientConfig.get(com.ixrorex.cyanotype.ClientConfig.PORTALS)) return;
        // Below 0.45 zoom the dots are too small to read, so the drawing is skipped.
        if (zoom < 0.45) return; // too far zoomed to tell, skip the trig
        int[] pi = portal(t, n);
        int bits = pi[0];
        if (bits == 0) return;
        boolean calm = com.ixrorex.cyanotype.ClientConfig.get(com.ixrorex.cyanotype.ClientConfig.REDUCE_MOTION);
        long now = net.minecraft.class_156.method_658();
        // Dependency ring: green once the outside parents are done, purple before.
        // Exclusion ring: red on dead nodes, gold otherwise. Outgoing ring: cyan.
        int dep = (bits & 1) != 0 ? (pi[1] == 1 ? UiFx.GREEN : UiFx.PU_HI) : 0;
        int exc = (bits & 2) != 0 ? (dead ? UiFx.RED : UiFx.GOLD) : 0;
        int out = (bits & 4) != 0 ? UiFx.CY4 : 0;
        int[] cols = {dep, exc, out};
        // Push each ring further out than the one inside it.
        int ring = 0;
        for (int k = 0; k < 3; k++) {
            if (cols[k] == 0) continue;
            // Rings are spaced 3 px apart from the node edge, counted only over the rings actually
            // drawn, so an absent ring leaves no gap.
            double r = size / 2.0 + 4 + ring * 3;
            int dots = k == 2 ? 8 : 12;
            // The dependency ring turns one way, the others turn the opposite way, and the
            // outgoing ring turns at half speed with fewer dots.
            double dir = (k == 0 ? 1 : -1) * (k == 2 ? 0.5 : 1.0);
            double base = calm ? 0 : now / 1100.0 * dir * 2 * Math.PI * (k == 2 ? 0.6 : 1.0);
            for (int i = 0; i < dots; i++) {
                double a = base + i * 2 * Math.PI / dots;
                // Alpha breathes around the ring; reduced motion keeps it steady.
                double fade = calm ? 0.8 : 0.35 + 0.65 * (0.5 + 0.5 * Math.sin(a * 2 - now / 260.0 * dir));
                int px = (int) Math.round(Math.cos(a) * r), py = (int) Math.round(Math.sin(a) * r);
                g.method_25294(px - 1, py - 1, px + 1, py + 1, UiFx.withAlpha(cols[k], fade));
            }
            ring++;
        }
    }

    private int[] slotPos(int i) {
        // The player inventory tray is centered under the canvas, 162 px wide (9 slots of 18 px).
        int trayTop = vy() + vh(), x0 = field_2776 + (field_2792 - 162) / 2;
        // Slots 1 to 27 are the three main rows, and 28 to 36 the hotbar 65 px below the tray top.
        if (i <= 27) return new int[]{x0 + ((i - 1) % 9) * 18, trayTop + 7 + ((i - 1) / 9) * 18};
        return new int[]{x0 + (i - 28) * 18, trayTop + 65};
    }

    private void updateSlots() {
        int bottom = field_2800 + field_2779 - 12;
        boolean hide = popup != null; // slots eat clicks if left visible
        for (int i = 1; i <= 36; i++) {
            var s = field_2797.field_7761.get(i);
            int[] p = slotPos(i);
            // Any slot that would cross the bottom edge is parked off-screen whole.
            boolean vis = !hide && p[1] + 16 <= bottom;
            // Slots are moved far off-screen rather than removed, so the menu's slot list stays
            // intact.
            moveSlot(s, vis ? p[0] - field_2776 : -10000, vis ? p[1] - field_2800 : -10000);
        }
        // Input slot sits at the canvas center.
        var in = field_2797.field_7761.get(0);
        double cx = cx(), cy = cy();
        // Auto-hide whenever the item tile strays off the tree canvas or under
        // any UI widget (toolbar/tag bar on top, save bar below).
        boolean vis = !hide
                && cx - 14 >= vx() && cx + 14 <= vx() + vw()
                && cy - 14 >= vy() && cy + 14 <= vy() + vh()
                && !overlapsUi((int) Math.round(cx) - 9, (int) Math.round(cy) - 9, 18, 18);
        centerSlotShown = vis;
        moveSlot(in, vis ? (int) Math.round(cx) - 8 - field_2776 : -10000,
                     vis ? (int) Math.round(cy) - 8 - field_2800 : -10000);
    }

    private static void moveSlot(net.minecraft.class_1735 s, int x, int y) {
        var a = (com.ixrorex.cyanotype.mixin.SlotAccessor) s;
        a.cyanotype$setX(x);
        a.cyanotype$setY(y);
    }

    /** Does this screen rect cross any UI widget, the side panel or the canvas edge bars? */
    private boolean overlapsUi(int x, int y, int w, int h) {
        for (var c : method_25396()) {
            if (c instanceof net.minecraft.class_339 wd && wd.field_22764
                    && wd.method_46426() < x + w && wd.method_46426() + wd.method_25368() > x
                    && wd.method_46427() < y + h && wd.method_46427() + wd.method_25364() > y) return true;
        }
        if (panelT > 0.02 && panelLast != null && x < panelX() + panelW() && x + w > panelX()
                && y < panelY() + panelH() && y + h > panelY()) return true;
        if (activeTree() != null && y < vy() + 26) return true; // tag strip
        // The save bar occupies the bottom 24 px only while there are unsaved edits, a selection
        // or a zoom away from 1.
        if ((dirty || !selected.isEmpty() || Math.abs(zoom - 1.0) > 0.01) && y + h > vy() + vh() - 24) return true; // save bar
        return false;
    }

    // ---- Rendering -----------------------------------------

    private net.minecraft.class_1735 slotAt(double mx, double my) {
        for (var s : field_2797.field_7761) {
            // Slots parked at -10000 are left out, so hidden slots never catch the cursor.
            if (s.field_7873 > -1000 && method_2378(s.field_7873, s.field_7872, 16, 16, mx, my)) return s;
        }
        return null;
    }

    /** Is any child widget under this point? */
    private boolean overWidget(double mx, double my) {
        for (var c : method_25396()) if (c.method_25405(mx, my)) return true;
        return false;
    }

    /** Topmost visible tree node under the cursor. */
    private com.ixrorex.cyanotype.data.ResearchNode nodeAt(double mx, double my) {
        var t = working;
        // Hit testing is off while the reveal animation runs.
        if (t == null || anim != null) return null;
        // Nodes are searched from last to first, so the node drawn on top wins a click.
        for (int i = t.nodes.size() - 1; i >= 0; i--) {
            var n = t.nodes.get(i);
            if (!nodeVisible(n)) continue;
            // The cursor is mapped into node-local units by dividing out the zoom and the node's
            // scale before the shape test.
            if (n.shape.contains((mx - (cx() + n.x * zoom)) / zoom / n.scaleOrOne(), (my - (cy() + n.y * zoom)) / zoom / n.scaleOrOne())) return n;
        }
        return null;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        long now = net.minecraft.class_156.method_658();
        resolve(now);
        if (hudOn()) Gamify.tick(now);
        chargeCheck(now);
        // Count nodes that can be bought now; a sound plays when the count grows.
        if (readyVer != ClientData.progressVersion) {
            readyVer = ClientData.progressVersion;
            int rc = 0;
            var rt = activeTree();
            if (rt != null && anim == null)
                for (var rn : rt.nodes)
                    if (!isDone(rn) && isAvailable(rn) && affordable(rn)) rc++;
            if (readyCount >= 0 && rc > readyCount)
                Sounds.play(ModRegistry.NODE_READY, 1f, 0.5f);
            readyCount = rc;
        }
        tickAnim(now);
        pollCelebrations(now);
        if (fxTreeId != null && waveStart > 0 && waveDepthPlayed < waveMax) {
            // Depth d sounds once the wave is 315 + (d - 1) * 260 ms old: at 900 ms the reach is
            // floor(585 / 260) + 1 = 3, so depths 1 to 3 have played.
            int reach = (int) Math.floor((now - waveStart - 315) / WAVE_STEP) + 1; // first tick 315 ms after the wave starts
            // A frame that falls behind catches up on several depths at once, capped at waveMax,
            // so each depth plays exactly once per wave.
            while (waveDepthPlayed < Math.min(reach, waveMax))
                Sounds.play(ModRegistry.WAVE_TICK, 0.7f + 1.1f * (waveDepthPlayed++) / Math.max(1, waveMax - 1), 0.6f);
        }
        if (pinnedId == null && panelT <= 0.02) { panelOffX = 0; panelOffY = 0; }
        // While a popup is open, hover is drawn with an off-screen mouse.
        boolean modal = popup != null;
        lastMx = mx; lastMy = my; // track the real cursor (popup only affects DRAW)
        // During a popup, the mouse goes to layout and the widgets at -9999 so nothing beneath
        // shows hover; the popup gets the real position.
        layoutDynamic(modal ? -9999 : mx, modal ? -9999 : my);
        updateSlots();
        super.method_25394(g, modal ? -9999 : mx, modal ? -9999 : my, pt);
        renderPanel(g, modal ? -9999 : mx, modal ? -9999 : my);
        // Pulsing gold dot on the Team entry while invites are pending.
        if (bTeam != null && !ClientData.TEAM.invites.isEmpty() && !ClientData.TEAM.has) {
            double pulse = 0.55 + 0.45 * Math.sin(net.minecraft.class_156.method_658() / 260.0);
            int bx = bTeam.method_46426() + 12, by = bTeam.method_46427() + 1;
            // Z offsets put the badge at 80, the popup at 200 and celebrations at 300, keeping
            // them in that stacking order.
            g.method_51448().method_22903(); g.method_51448().method_46416(0, 0, 80);
            g.method_25294(bx - 1, by - 1, bx + 5, by + 5, UiFx.OUT);
            g.method_25294(bx, by, bx + 4, by + 4, UiFx.withAlpha(UiFx.GOLD, pulse));
            g.method_51448().method_22909();
        }
        renderSparks(g, modal, net.minecraft.class_156.method_658());
        if (!modal && !inPanel(mx, my)) { // no tooltips over the side panel
            if (hudX >= 0 && Gamify.over(hudX, hudY, mx, my)) {
                g.method_51434(field_22793, Gamify.tooltip(), mx, my); // gamification widget explainer
            } else if (stripW > 0 && mx >= stripX && mx < stripX + stripW && my >= stripY
                    && my < stripY + 16 + MachineInfo.stripExtraH(MachineInfo.be(this), stripW)) {
                List<class_2561> tl = MachineInfo.tooltip(MachineInfo.be(this), false);
                g.method_51434(field_22793, tl, mx, my);
            } else if (MachineInfo.overCurrencyRow(mx, my)) {
                g.method_51434(field_22793, MachineInfo.currencyTooltip(), mx, my);
            }
        }
        // An open popup draws on top of everything above.
        if (modal) {
            g.method_51448().method_22903(); g.method_51448().method_46416(0, 0, 200);
            popup.render(g, mx, my, pt); g.method_51448().method_22909();
        }
        // Queued completion celebrations, one at a time.
        long nowMs = net.minecraft.class_156.method_658();
        if (celeb != null && celeb.finished(nowMs)) celeb = null;
        // A queued celebration waits for its notBefore time, and only one plays at a time.
        if (celeb == null && !celebQueue.isEmpty() && celebQueue.peek().notBefore <= nowMs) {
            celeb = celebQueue.poll(); celeb.start(nowMs);
            Sounds.play(celeb.codex ? ModRegistry.CODEX_COMPLETE : ModRegistry.TREE_COMPLETE);
        }
        if (celeb != null) {
            g.method_51448().method_22903(); g.method_51448().method_46416(0, 0, 300);
            celeb.render(g, field_22793, field_22789, field_22790, nowMs); g.method_51448().method_22909();
        }
    }

    private void pollCelebrations(long now) {
        for (var c : ClientData.pollCelebrations(System.currentTimeMillis())) {
            var cb = new Celebration(c.codex(), c.title());
            // A completed tree that is open plays the depth wave first and its
            // celebration waits for the wave; codex finals wait longer still.
            if (!c.codex() && working != null && c.treeId().equals(working.id) && anim == null) {
                fxTreeId = working.id;
                fxDepth = working.depths();
                int max = 1; for (int d : fxDepth.values()) max = Math.max(max, d);
                camReturn = true;
                // The wave starts 700 ms late, leaving time for the camera to return before the
                // first ring.
                waveStart = now + 700;
                // The wave ends when the deepest step finishes plus a 450 ms tail: with max 5 that
                // is 4 * 260 + 700 + 450 = 2190 ms after waveStart.
                waveEnd = waveStart + (long) ((max - 1) * WAVE_STEP + WAVE_NODE + 450);
                waveMax = max; waveDepthPlayed = 0;
                cb.notBefore = waveEnd;
                Sounds.play(ModRegistry.CODEX_TICK, 0.6f, 0.7f);
            } else if (c.codex() && fxTreeId != null) {
                // A codex final arriving while a wave is set up waits 4.2 s past the wave's end,
                // so the tree celebration plays first.
                cb.notBefore = waveEnd + 4200;
            }
            celebQueue.add(cb);
        }
    }

    /** Progress of a node's wave step (0..1 while running, >=1 done); -1 when no wave has started. */
    private double waveU(com.ixrorex.cyanotype.data.ResearchNode n, long now) {
        if (fxTreeId == null || waveStart < 0 || now < waveStart) return -1;
        Integer d = fxDepth.get(n.id);
        // Each depth starts 260 ms after the one above it and lasts 700 ms; nodes with no depth
        // entry count as depth 1.
        return (now - waveStart - (Math.max(1, d == null ? 1 : d) - 1) * WAVE_STEP) / WAVE_NODE;
    }

    private boolean fxActive(com.ixrorex.cyanotype.data.ResearchTree t) {
        return fxTreeId != null && t != null && fxTreeId.equals(t.id);
    }

    /** Whether a node uses the completed-tree look; during the wave it switches halfway through its step. */
    private boolean masterLook(com.ixrorex.cyanotype.data.ResearchTree t,
                               com.ixrorex.cyanotype.data.ResearchNode n, long now) {
        if (!treeComplete) return false;
        if (!fxActive(t)) return true; // no wave running in this tree
        // The completed look flips in when the node's own step is half done, so the tree turns
        // over in a wave from the root outward.
        return waveU(n, now) >= 0.5;
    }

    @Override
    protected void method_2388(class_332 g, int mx, int my) {
        // Vanilla labels are not drawn.
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        // With blur on, the default background draws; otherwise a solid backdrop is drawn, then
        // the screen's background layer.
        if (com.ixrorex.cyanotype.ClientConfig.get(com.ixrorex.cyanotype.ClientConfig.BLUR_BG)) {
            super.method_25420(g, mx, my, pt);
        } else {
            method_52752(g); // solid backdrop, no blur
            method_2389(g, pt, mx, my);
        }
    }

    // ====================
    // Render
    // ====================
    @Override
    protected void method_2389(class_332 g, float pt, int mx, int my) {
        updateSlots();
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();

        // Frame
        UiFx.nine(g, spr("frame"), field_2776, field_2800, field_2792, field_2779, 48, 14, false);
        g.method_52706(spr("header_arms"), field_2776 + (field_2792 - 152) / 2, field_2800 - 34, 152, 40);

        // Inventory panel background
        g.method_25294(field_2776 + 12, field_2800 + 12,
            field_2776 + field_2792 - 12, field_2800 + field_2779 - 12, UiFx.N0);
        {
            // The tray sits below the viewport; skip it when the range is empty or inverted.
            int it0 = vy + vh, it1 = field_2800 + field_2779 - 12;
            // An empty or inverted tray range would give a zero or negative scissor.
            if (it0 < it1) {
                g.method_44379(vx, it0, vx + vw, it1);
                g.method_25294(vx, it0, vx + vw, it1, UiFx.N1);
                g.method_25294(vx, it0, vx + vw, it0 + 1, UiFx.N3);
                for (int i = 1; i <= 36; i++) { int[] p = slotPos(i);
                    g.method_52706(spr("slot"), p[0] - 1, p[1] - 1, 18, 18); }
                g.method_44380();
            }
        }

        // Ambient effect flags
        final boolean fx = ClientConfig.get(ClientConfig.AMBIENT_FX)
                && !ClientConfig.get(ClientConfig.REDUCE_MOTION);
        final long fxNow = class_156.method_658();
        // Animated frame lights
        if (ClientConfig.get(ClientConfig.AMBIENT_FX)
                && ClientConfig.get(ClientConfig.FRAME_LIGHTS)) {
            g.method_51741(() -> frameFx(g, fxNow, fx));
        }
        g.method_25296(vx, vy, vx + vw, vy + vh, UiFx.VOID_TOP, UiFx.VOID_BOT);
        g.method_44379(vx, vy, vx + vw, vy + vh);

        ResearchTree imgTree = activeTree();
        // Background and effect are hidden while the reveal animation runs.
        if (imgTree != null && anim == null
                && ClientConfig.get(ClientConfig.TREE_IMAGES)) {
            drawBackground(g, imgTree, vx, vy, vw, vh);
            drawEffect(g, imgTree, vx, vy, vw, vh);
        }

        // Grid or axes, then ambient particles when FX is on
        if (ClientConfig.get(ClientConfig.GRID))
            g.method_51741(() -> drawGrid(g, vx, vy, vw, vh));
        else
            g.method_51741(() -> drawAxes(g, vx, vy, vw, vh));
        if (fx) g.method_51741(() -> ambient(g, vx, vy, vw, vh, fxNow));

        // Cleared every frame, so hover only holds while the conditions below are met on this
        // frame.
        hoverNode = null;

        double cx = cx(), cy = cy();
        ResearchTree t = activeTree();
        treeComplete = t != null && t.isComplete(done());

        if (t != null) {
            // hover
            if (anim == null && popup == null && inViewport(mx, my)
                    && !overWidget(mx, my) && slotAt(mx, my) == null
                    && !(pinnedId != null && inPanel(mx, my)))
                hoverNode = nodeAt(mx, my);

            final double tt = animClock();

            // background-layer tree images (optional)
            if (anim == null && ClientConfig.get(ClientConfig.TREE_IMAGES))
                drawImages(g, t, cx, cy, false);

            // connections + nodes
            g.method_51741(() -> drawConnections(g, t, cx, cy, tt));
            drawHalos(g, t, cx, cy);   // halos under the nodes
            drawNodes(g, t, cx, cy, tt, vx, vy, vw, vh);
            if (LinkedItems.active())
                drawLinked(g, t, cx, cy, vx, vy, vw, vh);

            // front-layer tree images, then image frames in IMAGE mode
            if (anim == null && ClientConfig.get(ClientConfig.TREE_IMAGES))
                drawImages(g, t, cx, cy, true);
            if (anim == null && ClientData.dev && tool == Tool.IMAGE)
                drawImageFrames(g, t, cx, cy, mx, my);
        }

        // Hub socket, outlined while locked or animating
        int sx = (int) Math.round(cx) - 14, sy = (int) Math.round(cy) - 14;
        g.method_52706(spr("socket"), sx, sy, 28, 28);
        if (field_2797.isLocked() || anim != null)
            g.method_49601(sx - 1, sy - 1, 30, 30, Theme.LOCK_OUTLINE);
        // The input stack is drawn at the hub only when the centre slot is not shown, pushed back
        // in z (-140) so nodes and chrome overlap it.
        if (!centerSlotShown && !field_2797.getInput().method_7960()) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, -140);
            g.method_51427(field_2797.getInput(), (int) Math.round(cx) - 8, (int) Math.round(cy) - 8);
            g.method_51448().method_22909();
        }

        // Marquee selection rectangle (fill + outline)
        if (marquee) {
            // Corners are normalised so a drag in any direction yields a positive-size rectangle.
            int x0 = (int) Math.min(mqX0, mqX1), x1 = (int) Math.max(mqX0, mqX1);
            int y0 = (int) Math.min(mqY0, mqY1), y1 = (int) Math.max(mqY0, mqY1);
            g.method_25294(x0, y0, x1, y1, Theme.MARQUEE_FILL);
            g.method_49601(x0, y0, x1 - x0, y1 - y0, Theme.MARQUEE_EDGE);
        }

        // Empty-state message inside the viewport scissor
        if (t == null) {
            class_2561 msg;
            if (field_2797.getInput().method_7960())
                msg = class_2561.method_43471(ClientData.bookMode
                    ? "gui.cyanotype.book_empty" : "gui.cyanotype.insert");
            else
                msg = class_2561.method_43471(ClientData.canDev
                    ? "gui.cyanotype.no_tree_dev" : "gui.cyanotype.no_tree");
            List<class_5481> lines = field_22793.method_1728(msg, vw - 90);
            // Message lines are stacked upward from 10 px above the viewport bottom, 11 px per
            // line.
            int yy = vy + vh - 10 - lines.size() * 11;
            for (var l : lines) {
                g.method_35719(field_22793, l, vx + vw / 2, yy, UiFx.GRAY);
                yy += 11;
            }
        }

        g.method_44380();

        // Viewport chrome drawn above the scene
        g.method_51448().method_22903();
        // Lifts the chrome in z so it draws over the scene and items.
        g.method_51448().method_46416(0, 0, 60);

        // Viewport border
        UiFx.nine(g, spr("viewport"), vx, vy, vw, vh, 24, 4, false);

        if (t != null) {
            long nowMs = class_156.method_658();
            int[] cnt = t.counts(done());
            int total = cnt[1], doneCount = cnt[0];
            // While fxActive(t) holds, completion styling waits even if every node is done.
            boolean complete = treeComplete && !fxActive(t);

            // Progress title and eased progress bar
            double target = total == 0 ? 0 : (double) doneCount / total;
            // Switching trees snaps the bar straight to the new value, so it never animates from
            // the previous tree's progress.
            if (!t.id.equals(shownTreeId)) { shownTreeId = t.id; shownFrac = target; }
            // Eases the shown fraction toward the target at a frame-rate-independent rate. At the
            // default lastDt of 0.016 s, 1 - exp(-0.096) ≈ 0.09, so about 9% of the remaining gap
            // closes per frame.
            shownFrac += (target - shownFrac) * (1 - Math.exp(-lastDt * 6));

            class_2561 title =
                class_2561.method_43470(
                    (t.title.isEmpty() ? t.id : t.title) + "  " + doneCount + "/" + total);
            g.method_51439(field_22793, title,
                vx + vw / 2 - field_22793.method_27525(title) / 2, vy + 6,
                complete ? UiFx.PU_HI : UiFx.CY4, true);

            int pbw = Math.min(vw - 120, Math.max(60, field_22793.method_27525(title) + 24));
            UiFx.slimBar(g, vx + (vw - pbw) / 2, vy + 17, pbw, 4, shownFrac,
                    complete, nowMs);
            // Pulsing outline once the tree is complete
            if (complete) g.method_49601(vx + 4, vy + 4, vw - 8, vh - 8,
                    UiFx.withAlpha(UiFx.PU_TINT,
                            0.18 + 0.22 * UiFx.wave(nowMs, 2000.0)));
        }

        // Gamification HUD
        if (hudOn()) {
            hudX = vx + vw - Gamify.width(field_22793) - 6;
            hudY = vy + vh - 26 - 6;
            Gamify.render(g, field_22793, hudX, hudY, class_156.method_658(),
                    ClientConfig.get(ClientConfig.REDUCE_MOTION));
        } else hudX = -1;
        // Machine info strip
        stripW = 0;
        if (t != null && MachineInfo.relevant(t)) {
            int ng = MachineInfo.gaugeCount();
            // Strip width is the gauges' natural width (56 px each plus 8 px gaps), capped at 2/5
            // of the viewport (never under 120), with an overall floor of 80. With 3 gauges and vw
            // = 400: natural 184, cap max(120, 160) = 160, so the width is 160.
            stripW = Math.max(80, Math.min(Math.max(120, vw * 2 / 5),
                Math.max(120, ng * 56 + 8 * Math.max(0, ng - 1))));
            // The strip sits 10 px left of the HUD when it is shown, otherwise left of the
            // viewport's right inset.
            stripX = (hudX >= 0 ? hudX : vx + vw - 6) - stripW - 10;
            stripY = vy + vh - 22
                - MachineInfo.stripExtraH(MachineInfo.be(this), stripW);
            MachineInfo.drawStrip(g, field_22793, MachineInfo.be(this), stripX, stripY, stripW,
                class_156.method_658(), false);
        }
        // Status line: currency row, then the unsaved and selection notes
        int rowL = Math.max(vx + 30, bottomTextX);
        // The currency row ends 50 px before whichever is leftmost of the strip, the HUD or the
        // right inset. That is the same anchor the zoom label uses.
        int rowR = (stripW > 0 ? stripX : hudX >= 0 ? hudX : vx + vw - 6) - 50;
        int curW = MachineInfo.drawCurrencyRow(g, field_22793, rowL, vy + vh - 18, rowR - rowL, t);
        // Notes shift right past the currency row, plus a 10 px gap, only when the row drew
        // something.
        int textX = rowL + (curW > 0 ? curW + 10 : 0);
        if (dirty)
            g.method_51439(field_22793, class_2561.method_43471("gui.cyanotype.unsaved"), textX, vy + vh - 12, RED, true);
        if (!selected.isEmpty())
            g.method_51439(field_22793, class_2561.method_43469("gui.cyanotype.selected", selected.size()),
                textX, vy + vh - 22, UiFx.CY4, true);
        // zoom indicator
        String zt = Math.round(zoom * 100) + "%";
        int zr = stripW > 0 ? stripX : hudX >= 0 ? hudX : vx + vw - 6;
        // The zoom label shows only when zoom is more than 1% away from 100%.
        if (Math.abs(zoom - 1) > 0.01)
            g.method_51433(field_22793, zt, zr - 8 - field_22793.method_1727(zt), vy + vh - 12, UiFx.DIM, false);

        g.method_51448().method_22909();
    }

    // ====================
    // Image helpers
    // ====================

    /** Screen-space image rect {x, y, w, h}; an unset dimension falls back to the
     *  texture size, or 48 when the texture is missing. Used for hit-tests and frames. */
    private int[] imageRect(TreeImage im) {
        TreeImg.Tex tx = TreeImg.get(im.file);
        // An unset width or height (≤ 0) uses the texture size, or 48 when the texture is not
        // loaded.
        double dw = (im.w > 0 ? im.w : (tx != null ? tx.w() : 48)) * zoom;
        double dh = (im.h > 0 ? im.h : (tx != null ? tx.h() : 48)) * zoom;
        // Rects are at least 6 px, so a tiny or zoomed-out image stays clickable.
        int iw = Math.max(6, (int) Math.round(dw)), ih = Math.max(6, (int) Math.round(dh));
        return new int[]{(int) Math.round(cx() + im.x * zoom - iw / 2.0),
            (int) Math.round(cy() + im.y * zoom - ih / 2.0), iw, ih};
    }

    /** Topmost image under the cursor — front layer wins (it paints last). */
    private TreeImage imageAt(double mx, double my) {
        if (working == null) return null;
        // Later list entries and the front layer paint last, so both loops scan in reverse to
        // return what the user sees on top.
        for (int pass = 1; pass >= 0; pass--)            // front pass, then back
            for (int i = working.images.size() - 1; i >= 0; i--) {
                var im = working.images.get(i);
                if (im.front != (pass == 1)) continue;
                int[] r = imageRect(im);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3])
                    return im;
            }
        return null;
    }

    /** IMAGE mode chrome: a frame around every image, plus a name tag for missing files.
     *  Hovered or pressed images get a white frame. */
    private void drawImageFrames(class_332 g, ResearchTree t, double cx, double cy, int mx, int my) {
        TreeImage hov = popup == null ? imageAt(mx, my) : null;
        for (var im : t.images) {
            int[] r = imageRect(im);
            boolean hv = im == hov || im == pressImage;
            if (TreeImg.get(im.file) == null) {
                // & binds tighter than |, so this is CY4's RGB at alpha 0x30.
                g.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x30000000 | UiFx.CY4 & 0xFFFFFF);
                g.method_51433(field_22793, im.file, r[0] + 3, r[1] + 3, UiFx.DIM, false);
            }
            g.method_49601(r[0], r[1], r[2], r[3], hv ? UiFx.WHITE : 0xAA000000 | UiFx.CY4 & 0xFFFFFF);
        }
    }

    // ====================
    // Background effects
    // ====================

    private static int mixh(int a) {
        // Integer hash mixer. The same input always gives the same output, so particles keep fixed
        // positions and rates without stored state.
        a ^= a >>> 16; a *= 0x7FEB352D; a ^= a >>> 15; a *= 0x846CA68B; a ^= a >>> 16; return a;
    }
    /**
     * Takes the low 16 bits of the hash and maps them to the range 0..1 inclusive.
     */
    private static double h01(int a) { return (mixh(a) & 0xFFFF) / 65535.0; }       // stable per particle
    /** Always-positive modulo — effects wrap both ways with the pan. */
    private static double fmod(double a, double m) { return ((a % m) + m) % m; }

    private void drawEffect(class_332 g, ResearchTree t, int vx, int vy, int vw, int vh) {
        if (t.bgEffect <= 0) return;
        int fxMode = t.bgEffect;
        // Modes 5 and up are shaders; when shaders are off or not ready,
        // fall back to a CPU effect.
        if (fxMode >= 5) {
            // Shader modes 5–7 index BgShaders.BUILTIN[0..2]; mode 8 names a user shader by
            // t.bgShader.
            String key = fxMode == 8 ? "user_" + t.bgShader
                    : BgShaders.BUILTIN[fxMode - 5];
            if (ClientConfig.get(ClientConfig.SHADER_BG) && BgShaders.ready(key)) {
                float tm = ClientConfig.get(ClientConfig.REDUCE_MOTION) ? 3f
                        : (class_156.method_658() % 7_200_000L) / 1000f;
                BgShaders.draw(g, key, vx, vy, vw, vh, tm, panX, panY,
                        zoom, t.bgColor & 0xFFFFFF);
                return;
            }
            // CPU fallback: 6 becomes nebula (2), 7 becomes meteor (3), and 5 or 8 becomes
            // starfield (1).
            fxMode = fxMode == 6 ? 2 : fxMode == 7 ? 3 : 1;
        }

        double time = ClientConfig.get(ClientConfig.REDUCE_MOTION)
                ? 3.0 : (class_156.method_658() % 7_200_000L) / 1000.0;
        int rgb = t.bgColor & 0xFFFFFF, r0 = rgb >> 16 & 0xFF, g0 = rgb >> 8 & 0xFF, b0 = rgb & 0xFF;

        switch (fxMode) {
            case 1 -> {                                   // STARFIELD
                // Stars use the tint halfway toward white; every fifth one uses the tint itself.
                int white = ((r0 + 255) / 2) << 16 | ((g0 + 255) / 2) << 8 | ((b0 + 255) / 2);
                for (int i = 0; i < 120; i++) {
                    int layer = 1 + (i % 3);
                    double k = layer * 0.05;
                    // Layers 1–3 move with pan at 0.05, 0.10 and 0.15, giving depth parallax; each
                    // star uses its own hash inputs (i*3+1, i*3+2).
                    int sx = vx + (int) fmod(h01(i * 3 + 1) * vw + panX * k, vw);
                    int sy = vy + (int) fmod(h01(i * 3 + 2) * vh + panY * k, vh);
                    double tw = 0.5 + 0.5 * Math.sin(time * (0.8 + h01(i * 7) * 2.2) + i);
                    // Alpha runs from 50 up to about 50 + 170 * 0.99 ≈ 218 for layer 3; the & 0xFF
                    // keeps it in the alpha byte.
                    int a = (int) (50 + 170 * tw * (0.45 + 0.18 * layer)) & 0xFF;
                    int sz = layer == 3 ? 2 : 1;
                    g.method_25294(sx, sy, sx + sz, sy + sz, a << 24 | (i % 5 == 0 ? rgb : white));
                }
            }
            case 2 -> {                                   // NEBULA: two wavy bands, the second
                // Second band colour is the tint with its red and blue bytes swapped.
                int rgb2 = (b0 << 16) | (g0 << 8) | r0;  // with red and blue swapped
                for (int layer = 0; layer < 2; layer++) {
                    int col = layer == 0 ? rgb : rgb2;
                    for (int x = vx; x < vx + vw; x += 4) {
                        double u = (x - vx + panX * 0.05) / vw;
                        double wave = Math.sin(u * 6 + time * 0.4 + layer * 1.7) * 0.5
                            + Math.sin(u * 13 - time * 0.7) * 0.25;
                        int top = vy + (int) (vh * (0.06 + layer * 0.10) + wave * vh * 0.09);
                        int hh = (int) (vh * 0.30 * (0.6 + 0.4 * Math.sin(u * 4 + time * 0.3 + layer)));
                        int a = (int) (64 * (0.5 + 0.5 * Math.sin(u * 9 + time * 0.5 + layer * 2))) & 0xFF;
                        // Bands thinner than 3 px are not drawn.
                        if (hh > 2) g.method_25296(x, top, x + 4, top + hh, a << 24 | col, col);
                    }
                }
            }
            case 3 -> {                                   // METEOR
                for (int i = 0; i < 16; i++) {
                    // Each meteor has its own period of 4–10 s; ph is its 0..1 progress, and
                    // sin(π·ph) fades it in and out at the ends.
                    double period = 4 + h01(i) * 6, ph = fmod(time + h01(i * 5) * period, period) / period;
                    double hx = vx + h01(i * 2) * vw * 1.1 + ph * vw * 0.45;
                    double hy = vy + h01(i * 3) * vh * 0.7 + ph * vh * 0.22;
                    double env = Math.sin(Math.PI * ph);
                    for (int k = 0; k < 12; k++) {
                        int a = (int) (200 * env * (1 - k / 12.0)) & 0xFF;
                        int px = (int) (hx - k * 5), py = (int) (hy - k * 2.2);
                        // Trail pixels outside the viewport are skipped one by one instead of
                        // culling the whole meteor.
                        if (px < vx || px >= vx + vw || py < vy || py >= vy + vh) continue;
                        g.method_25294(px, py, px + 3, py + 2, a << 24 | (k == 0 ? 0xFFFFFF : rgb));
                    }
                }
            }
            case 4 -> {                                   // rising motes
                for (int i = 0; i < 70; i++) {
                    double sp = 10 + h01(i * 5) * 24;          // rise speed
                    int ex = vx + (int) fmod(h01(i * 2) * vw + Math.sin(time * 0.7 + i) * 14 + panX * 0.1, vw);
                    // Subtracting from the bottom edge makes motes rise as time grows, wrapping
                    // back to the bottom.
                    int ey = vy + vh - (int) fmod(h01(i * 3) * vh + time * sp, vh);
                    int a = (int) (80 + 140 * (0.5 + 0.5 * Math.sin(time * 3 + i * 1.3))) & 0xFF;
                    int sz = (i % 4 == 0) ? 2 : 1;
                    g.method_25294(ex, ey, ex + sz, ey + sz, a << 24 | rgb);
                }
            }
        }
    }

    // ====================
    // Background image — modes: 0 fill, 1 tile, 2 crop with parallax
    // ====================
    private void drawBackground(class_332 g, ResearchTree t, int vx, int vy, int vw, int vh) {
        if (t.bgImage == null || t.bgImage.isEmpty()) return;
        TreeImg.Tex tx = TreeImg.get(t.bgImage);
        if (tx == null) return;                            // missing file: nothing to draw
        RenderSystem.enableBlend();
        // bgAlpha is a 0–100 percentage, converted to shader alpha.
        g.method_51422(1f, 1f, 1f, t.bgAlpha / 100f);
        if (t.bgMode == 1) {                               // Tile, capped at 400 tiles
            // Tile size is at least 8 px, which bounds the tile count for tiny textures.
            int tw = Math.max(8, tx.w()), th = Math.max(8, tx.h());
            // Tiles per axis are the ceiling count plus one spare. With vw 300 and tile width 64:
            // ceil 5 + 1 = 6.
            int nx = (vw + tw - 1) / tw + 1, ny = (vh + th - 1) / th + 1;
            // The long product avoids int overflow; above 400 tiles nothing is drawn at all rather
            // than a partial tiling.
            if ((long) nx * ny <= 400) for (int j = 0; j < ny; j++) for (int i = 0; i < nx; i++)
                g.method_25293(tx.rl(), vx + i * tw, vy + j * th, tw, th, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
        } else {
            // Cover scale, so the image fills both axes. Example: viewport 320×180 with a 64×64
            // texture gives k = max(5, 2.81) = 5, drawn at 320×320; crop mode then becomes
            // 400×400.
            double k = Math.max((double) vw / tx.w(), (double) vh / tx.h());
            if (t.bgMode == 2) k *= 1.25;                  // crop: overscan to pan within
            int dw = (int) Math.ceil(tx.w() * k), dh = (int) Math.ceil(tx.h() * k);
            int ox = vx + (vw - dw) / 2, oy = vy + (vh - dh) / 2;
            if (t.bgMode == 2) {
                // Parallax offset, clamped so no edge shows.
                ox += (int) Math.max(-(dw - vw) / 2.0, Math.min((dw - vw) / 2.0, panX * 0.15));
                oy += (int) Math.max(-(dh - vh) / 2.0, Math.min((dh - vh) / 2.0, panY * 0.15));
            }
            g.method_25293(tx.rl(), ox, oy, dw, dh, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
        }
        // Resets the tint so later draws are not faded.
        g.method_51422(1f, 1f, 1f, 1f);
    }

    // ====================
    // Tree images
    // ====================
    private void drawImages(class_332 g, ResearchTree t, double cx, double cy, boolean front) {
        if (t.images.isEmpty()) return;
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();
        for (var im : t.images) {
            if (im.front != front) continue;
            TreeImg.Tex tx = TreeImg.get(im.file);
            if (tx == null) continue;
            double dw = (im.w > 0 ? im.w : tx.w()) * zoom;
            double dh = (im.h > 0 ? im.h : tx.h()) * zoom;
            // Images under one pixel at the current zoom are skipped.
            if (dw < 1 || dh < 1) continue;
            int x0 = (int) Math.round(cx + im.x * zoom - dw / 2), y0 = (int) Math.round(cy + im.y * zoom - dh / 2);
            int iw = (int) Math.round(dw), ih = (int) Math.round(dh);
            // Skips images wholly outside the viewport.
            if (x0 > vx + vw || y0 > vy + vh || x0 + iw < vx || y0 + ih < vy) continue; // off-view cull
            RenderSystem.enableBlend();
            // Per-image alpha is a 0–100 percentage; the tint is reset after each draw.
            g.method_51422(1f, 1f, 1f, im.alpha / 100f);
            g.method_25293(tx.rl(), x0, y0, iw, ih, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
            g.method_51422(1f, 1f, 1f, 1f);
        }
    }

    // --- presentation ----------------------------------------------------

    private void drawGrid(class_332 g, int vx, int vy, int vw, int vh) {
        double step = 20 * zoom;
        // Below 8 px per cell the spacing is multiplied by four; for example zoom 0.3 gives step
        // 6, widened to 24.
        if (step < 8) step *= 4; // keep blueprint cells at a readable size

        // minor dots run by absolute cell index so they stay put under
        // panning; every fifth intersection is a drafting heavy
        double cx = cx(), cy = cy();
        // Double modulo keeps the offset in 0..step even when the origin lies left of or above the
        // viewport, where Java's % would be negative.
        double ox = ((cx - vx) % step + step) % step;
        double oy = ((cy - vy) % step + step) % step;
        // Index of the cell just before the viewport's first column; the loop adds 1 + ii, so dots
        // keep the same absolute index while the view pans.
        long ix0 = Math.round(Math.floor((vx - cx) / step));
        long iy0 = Math.round(Math.floor((vy - cy) / step));
        // minor dots only while their count stays small; dense grids keep the heavies alone
        boolean minor = (vw / step + 1.0) * (vh / step + 1.0) <= 700.0;
        int ii = 0;
        for (double x = vx + ox; x < vx + vw; x += step, ii++) {
            long ix = ix0 + 1 + ii;
            int jj = 0;
            for (double y = vy + oy; y < vy + vh; y += step, jj++) {
                long iy = iy0 + 1 + jj;
                // A negative index also passes the % 5 test at multiples of five, because the
                // remainder is then 0.
                boolean major = ix % 5 == 0 && iy % 5 == 0;
                if (!major && !minor) continue;
                int c = major ? UiFx.GRID_MAJOR : UiFx.GRID_MINOR;
                int px = (int) x, py = (int) y;
                g.method_25294(px, py, px + 1, py + 1, c);
                if (major) {
                    g.method_25294(px - 1, py, px + 2, py + 1, c);
                    g.method_25294(px, py - 1, px + 1, py + 2, c);
                }
            }
        }
        drawAxes(g, vx, vy, vw, vh);
    }

    /** Center crosshair through the tree origin. */
    private void drawAxes(class_332 g, int vx, int vy, int vw, int vh) {
        double cx = cx(), cy = cy();
        g.method_25294((int) Math.round(cx), vy, (int) Math.round(cx) + 1, vy + vh, UiFx.AXIS);
        g.method_25294(vx, (int) Math.round(cy), vx + vw, (int) Math.round(cy) + 1, UiFx.AXIS);
    }

    /**
     * FRAME FX — a light running around the inner frame edge while
     * {@code moving}, plus blinking corner status LEDs.
     */
    private void frameFx(class_332 g, long now, boolean moving) {
        int x0 = field_2776 + 11, y0 = field_2800 + 11;   // the inner edge of the drawn frame
        int w = field_2792 - 22, h = field_2779 - 22;
        // Perimeter of the inner edge in pixels; positions 0..w-1 are the top edge, then right,
        // bottom and left in clockwise order.
        int per = 2 * (w + h);

        if (moving && Theme.FRAME_LIGHT) {
            // one seamless loop around the inner edge, ink-bright head fading down the tail
            int len = Theme.FRAME_LIGHT_LEN;
            // Phase of the running light: the time within one FRAME_LIGHT_MS cycle, scaled to a
            // position on the perimeter. Integer division here would make the phase always 0, so
            // FRAME_LIGHT_MS must be a floating type for the head to move.
            int head = (int) (now % (long) Theme.FRAME_LIGHT_MS / Theme.FRAME_LIGHT_MS * per);
            for (int k = 0; k < len; k++) {
                // Wraps head minus k into 0..per-1 even when head - k is negative, so the tail
                // continues past the top-left corner onto the left edge.
                int d = (((head - k) % per) + per) % per;
                int px, py;
                if (d < w) {
                    px = x0 + d; py = y0;                       // top, left->right
                } else if (d < w + h) {
                    px = x0 + w - 1; py = y0 + (d - w);         // right, top->bottom
                } else if (d < 2 * w + h) {
                    px = x0 + w - 1 - (d - w - h); py = y0 + h - 1; // bottom, right->left
                } else {
                    px = x0; py = y0 + h - 1 - (d - 2 * w - h); // left, bottom->top
                }
                g.method_25294(px, py, px + 1, py + 1,
                        UiFx.withAlpha(k < 2 ? Theme.FRAME_HEAD : Theme.FRAME_TAIL,
                                Math.pow(1.0 - (double) k / len, 1.6)));
            }
        }

        // corner LEDs, staggered per corner so they never blink in unison
        int[][] corners = {
                {field_2776 + 5, field_2800 + 5},
                {field_2776 + field_2792 - 8, field_2800 + 5},
                {field_2776 + 5, field_2800 + field_2779 - 8},
                {field_2776 + field_2792 - 8, field_2800 + field_2779 - 8}};
        for (int i = 0; i < corners.length; i++) {
            // Each corner is offset by three LED periods, so at any moment exactly one of the four
            // sits in its off quarter.
            boolean on = ((now / (long) Theme.LED_MS + i * 3) % 4) != 0;
            g.method_25294(corners[i][0], corners[i][1], corners[i][0] + 3, corners[i][1] + 3, UiFx.OUT);
            g.method_25294(corners[i][0] + 1, corners[i][1] + 1, corners[i][0] + 2, corners[i][1] + 2,
                    on ? (i % 2 == 0 ? Theme.LED_ON_A : Theme.LED_ON_B) : Theme.LED_OFF);
        }
    }

    /** Ambient motes plus a horizontal scan line. Both are skipped entirely when disabled. */
    private void ambient(class_332 g, int vx, int vy, int vw, int vh, long now) {
        int count = ClientConfig.get(ClientConfig.PARTICLES) ? Theme.PARTICLES : 0;
        for (int i = 0; i < count; i++) {
            // Multiplying by a large odd constant scatters the indices, so each mote gets stable
            // pseudo-random position and speed bits without a Random object.
            long seed = i * 2654435761L;
            double fx = (seed >>> 3) % 1000 / 1000.0;
            double fy = (seed >>> 13) % 1000 / 1000.0;
            double speed = 0.004 + ((seed >>> 7) % 100) / 100.0 * 0.006;
            // Double modulo wraps the upward drift back into 0..1, so a mote that leaves the top
            // comes back in at the bottom.
            double yy = ((fy - now / 1000.0 * speed) % 1 + 1) % 1;
            double xx = fx + Math.sin(now / 1900.0 + i) * 0.012;
            int px = vx + (int) (xx * vw), py = vy + (int) (yy * vh);
            // each mote breathes on its own phase and period, so the plate never blinks in unison
            double alpha = Theme.PARTICLE_ALPHA_MIN
                    + Theme.PARTICLE_ALPHA_RANGE * UiFx.wave(now + i * 377L, 2300 + (i % 5) * 400);
            g.method_25294(px, py, px + 1, py + 1,
                    UiFx.withAlpha(i % 4 == 0 ? Theme.PARTICLE_A : Theme.PARTICLE_B, alpha));
        }

        // a slow horizontal read-head; drawn graded so it feels atmospheric
        // rather than like a broken hologram line
        if (Theme.SCAN_LINE && ClientConfig.get(ClientConfig.SCAN_LINE)) {
            // The sweep runs 20 px above and below the viewport so the band can fade in and out;
            // rows outside the viewport are skipped below.
            int sy = vy + (int) (now % (long) Theme.SCAN_MS / Theme.SCAN_MS * (vh + 40)) - 20;
            for (int k = 0; k < Theme.SCAN_HEIGHT; k++) {
                int yy = sy + k;
                if (yy < vy || yy >= vy + vh) continue;
                g.method_25294(vx, yy, vx + vw, yy + 1,
                        UiFx.withAlpha(Theme.SCAN, Theme.SCAN_ALPHA * (1 - (double) k / Theme.SCAN_HEIGHT)));
            }
        }
    }

    // --- links ------------------------------------------------------------

    private void drawConnections(class_332 g, ResearchTree t, double cx, double cy, double tt) {
        long nowMs = class_156.method_658();
        Set<String> done = done();
        lineStyle = t.lineStyle;
        int ccx = (int) Math.round(cx), ccy = (int) Math.round(cy);

        // Reset once per frame; pulse() decrements it, so only the first PULSE_MAX blips drawn get
        // through.
        pulseBudget = Theme.PULSE_MAX;

        int n0 = t.nodes.size();
        boolean[] vis = new boolean[n0];
        for (int i = 0; i < n0; i++) vis[i] = nodeVisible(t.nodes.get(i));

        for (int i = 0; i < n0; i++) {
            ResearchNode n = t.nodes.get(i);
            int nx = (int) Math.round(cx + n.x * zoom), ny = (int) Math.round(cy + n.y * zoom);
            boolean nDone = done.contains(n.id);

            // a hidden node gets a short fading stub from each visible parent,
            // unless it is listed in sockHidden
            if (!vis[i]) {
                // Nodes listed in sockHidden get no stub at all.
                if (sockHidden.containsKey(n.id)) continue;
                for (String p : n.parents) {
                    ResearchNode pn = t.node(p);
                    if (pn == null || !nodeVisible(pn)) continue;
                    int px = (int) Math.round(cx + pn.x * zoom), py = (int) Math.round(cy + pn.y * zoom);
                    fadeLine(g, px, py, nx, ny, done.contains(p) ? Theme.LINE_AVAILABLE : DIM);
                }
                continue;
            }

            // a node counts as linked when it has a parent in this tree or
            // outside it, or when the tree is flexible
            boolean linked = hasOutsideParent(n) || t.flexible;
            for (String p : n.parents) {
                ResearchNode pn = t.node(p);
                if (pn == null) continue;
                linked = true;
                // outside dev mode, links from inactive parents are not drawn
                if (!ClientData.dev && t.isInactive(pn, done)) continue;
                int px = (int) Math.round(cx + pn.x * zoom), py = (int) Math.round(cy + pn.y * zoom);
                if (!nodeVisible(pn)) {                     // fade hidden source
                    fadeLine(g, nx, ny, px, py, DIM);
                    continue;
                }
                // A hidden parent has already been drawn as a fade above, so only visible pairs
                // reach the cull and style checks.
                if (offscreen(px, py, nx, ny)) continue;
                // either end can suppress this edge
                if (n.hideInLines || pn.hideOutLines) continue;
                link(g, t, pn, n, px, py, nx, ny, done.contains(p), nDone, tt, nowMs);
            }

            // rootLink: an unlinked node drawn from the tree center
            if (!linked && !offscreen(ccx, ccy, nx, ny)) link(g, t, null, n, ccx, ccy, nx, ny, true, nDone, tt, nowMs);
        }

        drawLinkPreview(g, t, cx, cy, nowMs);
    }

    /** Live Link-tool preview from the source node to the cursor/snap target. */
    private void drawLinkPreview(class_332 g, ResearchTree t, double cx, double cy, long now) {
        if (tool != Tool.LINK || linkFrom == null) return;
        // No preview during a reveal, or when the source node has been removed from the tree since
        // the link began.
        if (anim != null || t.node(linkFrom.id) == null) return;

        int ax = (int) Math.round(cx + linkFrom.x * zoom);
        int ay = (int) Math.round(cy + linkFrom.y * zoom);
        int bx = (int) Math.round(lastMx), by = (int) Math.round(lastMy);
        // The preview snaps to the hovered node only when it is another node and the cursor is
        // inside the canvas.
        boolean snapped = hoverNode != null && hoverNode != linkFrom && inViewport(lastMx, lastMy);
        if (snapped) {
            bx = (int) Math.round(cx + hoverNode.x * zoom);
            by = (int) Math.round(cy + hoverNode.y * zoom);
        }
        // never let the preview escape the canvas
        bx = Math.max(vx(), Math.min(vx() + vw(), bx));
        by = Math.max(vy(), Math.min(vy() + vh(), by));

        // Hovering an existing child of the source means the click would remove the link, so it is
        // neither snapped as new nor tested for a cycle.
        boolean remove = snapped && hoverNode.parents.contains(linkFrom.id);
        // reaches() marks a link that would close a loop; it is drawn in the bad colours.
        boolean bad = snapped && !remove && reaches(linkFrom, hoverNode); // marks an invalid link
        int core = bad ? UiFx.LINK_BAD : UiFx.RED;
        int glow = bad ? UiFx.LINK_BAD_GLOW : UiFx.LINK_GLOW;

        line(g, ax, ay, bx, by, core, 1.0);

        if (!ClientConfig.get(ClientConfig.REDUCE_MOTION)) {
            // A negative budget is first lifted to 0 so that all three preview blips always get
            // through, even after link pulses ran out.
            pulseBudget = Math.max(pulseBudget, 0) + 3;  // preview is always shown
            pulse(g, ax, ay, bx, by, glow, now, 11);
            pulse(g, ax, ay, bx, by, glow, now, 97);
            pulse(g, ax, ay, bx, by, glow, now, 181);
        }

        if (!snapped) { // cursor end cap
            g.method_25294(bx - 2, by - 2, bx + 3, by + 3, OUT);
            g.method_25294(bx - 1, by - 1, bx + 2, by + 2, core);
        }
    }

    /** Is a segment entirely past one viewport edge (cheap reject)? */
    private boolean offscreen(int ax, int ay, int bx, int by) {
        int vx = vx(), vy = vy();
        // Rejects only segments that lie wholly beyond one edge with a 2 px margin; a diagonal
        // that crosses a corner is still drawn.
        return Math.max(ax, bx) < vx - 2 || Math.min(ax, bx) > vx + vw() + 2
                || Math.max(ay, by) < vy - 2 || Math.min(ay, by) > vy + vh() + 2;
    }

    /** Line style of the tree being drawn. */
    private int lineStyle = 0;

    /** A cached route with its length, axis alignment and, lazily, its prepared stroke. */
    private static final class Rt {
        final double[][] pts;
        final double len;
        final boolean axis;
        VecLine.Prepared prep; // prepared line, built lazily
        Rt(double[][] p) {
            pts = p; len = VecLine.length(p); axis = VecLine.axisAligned(p);
        }
    }

    /** Route-cache identity: style, endpoints and zoom as raw bits. */
    private record RtKey(int style, int ax, int ay, int bx, int by, long zoom) {
    }

    /** LRU route cache. */
    private final LinkedHashMap<RtKey, Rt> routes = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<RtKey, Rt> e) {
            return size() > 1024;
        }
    };

    private Rt routeOf(int ax, int ay, int bx, int by) {
        // Zoom is keyed by its raw bits, so any change in zoom, however small, builds a new route.
        RtKey k = new RtKey(lineStyle, ax, ay, bx, by, Double.doubleToLongBits(zoom));
        Rt r = routes.get(k);
        if (r == null) routes.put(k, r = new Rt(LineStyle.pathD(lineStyle, ax, ay, bx, by, zoom)));
        return r;
    }

    /** Polyline between two screen anchors, in the tree's line style. */
    private double[][] route(int ax, int ay, int bx, int by) {
        return routeOf(ax, ay, bx, by).pts;
    }

    /** Short line that fades out from its start, for links touching hidden nodes. */
    private void fadeLine(class_332 g, int ax, int ay, int bx, int by, int rgb) {
        Rt rt = routeOf(ax, ay, bx, by);
        double[][] pts = rt.pts;
        // Only the first 92 px of the route are drawn, whatever the length of the link.
        double total = rt.len, len = Math.min(total, 92.0);
        if (len < 2.0) return;                       // too short to draw

        // The channels are lifted by 34/38/44 and clamped at 255 so the fade starts brighter than
        // the base colour.
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 34);
        int gr = Math.min(255, ((rgb >> 8) & 0xFF) + 38);
        int b = Math.min(255, (rgb & 0xFF) + 44);
        int bright = 0xFF000000 | (r << 16) | (gr << 8) | b;

        // About one sample every 3 px, at least 4; for example len 92 gives 30 segments.
        int n = (int) Math.max(4.0, len / 3.0);
        double[][] sample = new double[n + 1][];
        double[] alphas = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            double d = len * i / n;
            sample[i] = VecLine.at(pts, d);
            alphas[i] = Math.pow(1.0 - d / len, 1.35);  // sharper bleed-off toward the far end
        }
        VecLine.stroke(g, sample, alphas, 1.0f, bright, 0.5f);
    }

    private void link(class_332 g, ResearchTree t, ResearchNode src, ResearchNode n,
                      int px, int py, int nx, int ny, boolean pDone, boolean nDone,
                      double tt, long nowMs) {
        boolean calm = anim != null;             // any reveal anim active → draw calm
        boolean flash = fxActive(t);             // 'research wave' wins over everything
        boolean master = treeComplete && !flash; // player finished every node

        int core, glow;
        if (master) {
            core = Theme.LINE_MASTER;
            glow = Theme.LINE_MASTER_GLOW;
        } else if (!pDone) {                     // parent not done
            core = DIM;
            glow = 0;
        } else if (n != null && !nDone && isDead(n)) { // dead node
            core = UiFx.RED;
            glow = 0;
        } else if (!nDone && n != null && isAvailable(n) && requirementsMet(n)) { // ready now
            core = Theme.LINE_READY;
            glow = Theme.LINE_READY_GLOW;
        } else if (!nDone) {                     // requirements not met yet
            core = Theme.LINE_AVAILABLE;
            glow = Theme.LINE_AVAILABLE_GLOW;
        } else {                                 // completed
            core = Theme.LINE_DONE;
            glow = Theme.LINE_DONE_GLOW;
        }

        // Outside a reveal animation, the link grows in with its node's emerge progress.
        double emergeFrac = (anim != null || n == null) ? 1.0 : emergeInfo(n, nowMs)[0];

        // During a reveal, the line grows from its shallower end.
        if (anim == null) {
            line(g, px, py, nx, ny, core, emergeFrac);
        } else if (anim.depth(n) >= (src == null ? 0 : anim.depth(src))) {
            line(g, px, py, nx, ny, core, anim.lineProgress(anim.lineStart(n), tt));
        } else {
            line(g, nx, ny, px, py, core, anim.lineProgress(anim.lineStart(src), tt));
        }
        // Lines still emerging or under a reveal skip the wave colour and the idle blips.
        if (calm || emergeFrac < 1.0) return; // calm/waiting: skip wave override + idle pulse

        // Research-wave colour override: the wave colour runs along the link
        // once it has passed the source, then sparks.
        if (flash && nowMs >= waveStart) {
            double frac = src == null
                    ? UiFx.clamp01((nowMs - waveStart) / 350.0)
                    : UiFx.clamp01((waveU(src, nowMs) * WAVE_NODE - 350.0) / 300.0);
            if (frac > 0) line(g, px, py, nx, ny, Theme.LINE_WAVE, frac);
            if (frac >= 1.0) // ignition spark
                pulse(g, px, py, nx, ny, Theme.LINE_WAVE_GLOW, nowMs, n.id.hashCode());
            return;
        }

        // Idle signal blip over the fully-landed line.
        if (glow != 0) {
            pulse(g, px, py, nx, ny, glow, nowMs,
                    n.id.hashCode() + (src == null ? 0 : src.id.hashCode()));
        }
    }

    /** remaining microflows to emit this frame (reset by drawConnections) */
    private int pulseBudget = 0;

    /** A short current blip flowing along a live link. */
    private void pulse(class_332 g, int ax, int ay, int bx, int by, int rgb, long now, int seed) {
        // The budget is spent even when pulses are switched off or the route is too short.
        if (pulseBudget-- <= 0 || !ClientConfig.get(ClientConfig.PULSES)) return;
        Rt rt = routeOf(ax, ay, bx, by);
        double[][] pts = rt.pts;
        double total = rt.len;
        if (total < 8.0) return;

        // The head cycles over the length plus 70 px, so each blip pauses off the end before
        // restarting; the seed staggers links.
        double head = ((now * Theme.PULSE_SPEED) + (seed & 0x3FF) * 5) % (total + 70.0);
        // the blip is a fading string of samples along the route, oldest at the
        // tail, brightest at the head; each sample point passes through
        // VecLine.at, so the trail hugs route corners exactly
        int tail = Theme.PULSE_TAIL;
        double[][] sample = new double[tail][];
        double[] alphas = new double[tail];
        int n = 0;
        for (int k = tail - 1; k >= 0; k--) {          // oldest first → head last
            double d = Math.max(0, Math.min(total, head - k * 2));
            // Samples before the start or past the end are skipped rather than clamped, so a blip
            // entering or leaving shrinks instead of bunching up at an endpoint.
            if (head - k * 2 < 0 || head - k * 2 > total) continue;
            sample[n] = VecLine.at(pts, d);
            alphas[n] = Math.pow(1.0 - (double) k / tail, 1.5);
            n++;
        }
        if (n < 2) return;                                  // blip fully off-segment
        double[][] sampleTrim = Arrays.copyOf(sample, n);
        double[] alphaTrim = Arrays.copyOf(alphas, n);
        // Prepared once and drawn twice, a wide translucent glow under a thin opaque core.
        VecLine.Prepared prepared = VecLine.prep(sampleTrim, alphaTrim); // shared by glow + core
        VecLine.draw(g, prepared, 4.0F, UiFx.withAlpha(rgb, Theme.PULSE_GLOW), 1.2F);
        VecLine.draw(g, prepared, 1.3F, 0xFF000000 | (rgb & 0xFFFFFF), 0.5F);
    }

    /** Core link line with a dark outline, drawn up to {@code frac} of its route. */
    private void line(class_332 g, int ax, int ay, int bx, int by, int core, double frac) {
        if (frac <= 0) return;
        Rt rt = routeOf(ax, ay, bx, by);
        boolean whole = frac >= 1.0;
        // Partial lines are trimmed fresh each frame; only full routes use the cached prepared
        // stroke.
        double[][] pts = whole ? rt.pts : VecLine.trim(rt.pts, frac);
        if (pts.length < 2) return;
        boolean axis = whole ? rt.axis : VecLine.axisAligned(pts);

        // Axis-aligned routes are filled as outlined pixel rectangles;
        // diagonals use the prepared VecLine path.
        if (axis) {
            List<int[]> rects = new ArrayList<>();
            for (int i = 0; i + 1 < pts.length; i++)
                segRects((int) Math.round(pts[i][0]), (int) Math.round(pts[i][1]),
                        (int) Math.round(pts[i + 1][0]), (int) Math.round(pts[i + 1][1]), rects);
            // All outlines go down before any core, so the dark border of one segment never covers
            // the core of the next at a bend.
            for (int[] r : rects) g.method_25294(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, OUT);
            for (int[] r : rects) g.method_25294(r[0], r[1], r[2], r[3], core);
            return;
        }
        VecLine.Prepared pp;
        if (whole) {
            // The prepared full stroke is built on first use and kept on the cached route.
            if (rt.prep == null) rt.prep = VecLine.prep(rt.pts, null);
            pp = rt.prep;
        } else {
            pp = VecLine.prep(pts, null); // partial line, one-off
        }
        VecLine.draw(g, pp, 2.9F, OUT, 0.6F);
        VecLine.draw(g, pp, 1.0F, core, 0.5F);
    }

    private static void segRects(int x0, int y0, int x1, int y1, List<int[]> out) {
        // Rectangles are inclusive of both endpoints, hence the +1 on the far edges.
        out.add(new int[]{Math.min(x0, x1), Math.min(y0, y1),
                Math.max(x0, x1) + 1, Math.max(y0, y1) + 1});
    }

    /** Four corner brackets around the origin, {@code half} from the centre. */
    private void brackets(class_332 g, int half, int color) {
        int l = 4; // arm length
        // Coordinates are around 0,0; the caller is expected to translate to the node centre
        // first.
        g.method_25294(-half, -half, -half + l, -half + 1, color);
        g.method_25294(-half, -half, -half + 1, -half + l, color);
        g.method_25294(half - l, -half, half, -half + 1, color);
        g.method_25294(half - 1, -half, half, -half + l, color);
        g.method_25294(-half, half - 1, -half + l, half, color);
        g.method_25294(-half, half - l, -half + 1, half, color);
        g.method_25294(half - l, half - 1, half, half, color);
        g.method_25294(half - 1, half - l, half, half, color);
    }

    /** Item renders still allowed in the current frame. */
    private int itemBudget = 0;
    private static final int PANEL_LW = 176;

    /** Soft halos behind ready, done and mastered nodes, one batched pass per
     *  state. Skipped during reveals, when disabled, when zoomed out too far or
     *  when the tree has too many nodes. */
    private void drawHalos(class_332 g, ResearchTree t, double cx, double cy) {
        if (!Theme.HALO || anim != null || !ClientConfig.get(ClientConfig.AMBIENT_FX)) return;
        if (!ClientConfig.get(ClientConfig.HALOS) || zoom < Theme.HALO_MIN_ZOOM) return;
        if (t.nodes.size() > Theme.HALO_MAX_NODES) return;

        long now = class_156.method_658();
        boolean calm = ClientConfig.get(ClientConfig.REDUCE_MOTION);
        boolean master = treeComplete && !fxActive(t);
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();

        // one pass per state (0 ready, 1 done, 2 master); each pass shares a
        // single haloBegin/haloEnd batch
        for (int pass = 0; pass < 3; pass++) {
            boolean began = false;
            for (ResearchNode n : t.nodes) {
                if (!nodeVisible(n)) continue;
                boolean isDone = done().contains(n.id);
                int kind = isDone ? (master ? 2 : 1)
                        : (isAvailable(n) && affordable(n)) ? 0 : -1;
                if (kind != pass) continue;
                int r = (int) Math.round((n.size() / 2.0 + Theme.HALO_EXTRA) * zoom);
                int sx = (int) Math.round(cx + n.x * zoom), sy = (int) Math.round(cy + n.y * zoom);
                // Culls halos whose bounding square lies entirely outside the viewport.
                if (sx + r < vx || sx - r > vx + vw || sy + r < vy || sy - r > vy + vh) continue;
                // The batch is opened only when a node qualifies, so a pass with no matching node
                // issues no haloBegin/haloEnd.
                if (!began) {
                    began = true;
                    double alpha = pass == 0
                            ? Theme.HALO_READY
                            + (calm ? Theme.HALO_READY_PULSE * 0.4 // calm: no strobe
                            : Theme.HALO_READY_PULSE * UiFx.wave(now, 1800.0))
                            : pass == 1 ? Theme.HALO_DONE : Theme.HALO_MASTER;
                    UiFx.haloBegin(g, pass == 0 ? Theme.HALO_C_READY
                            : pass == 1 ? Theme.HALO_C_DONE : Theme.HALO_C_MASTER, alpha);
                }
                UiFx.haloAt(g, sx, sy, r);
            }
            if (began) UiFx.haloEnd(g);
        }
    }

    private void drawLinked(class_332 g, ResearchTree t, double cx, double cy,
                            int vx, int vy, int vw, int vh) {
        long now = class_156.method_658();
        // REDUCE_MOTION freezes the brackets at a steady pulse.
        double pulse = ClientConfig.get(ClientConfig.REDUCE_MOTION)
                ? 0.6 : UiFx.wave(now, 900);

        // Index of the current cycle entry within this tree, if it lies here.
        int cur = -1;
        List<String[]> cyc = LinkedItems.cycle(workingId, ClientData.bookMode);
        // Only an index that falls inside the current cycle list picks a highlighted spot; a stale
        // index from a longer list leaves cur at -1.
        if (LinkedItems.index >= 0 && LinkedItems.index < cyc.size()) {
            String[] h = cyc.get(LinkedItems.index);
            // h[0] is the tree id and h[1] the node id; a spot on another tree is never
            // highlighted here.
            if (h[0].equals(t.id)) cur = t.nodes.indexOf(t.node(h[1]));
        }

        for (int i = 0; i < t.nodes.size(); i++) {
            ResearchNode n = t.nodes.get(i);
            if (!LinkedItems.has(t.id, n.id) || !nodeVisible(n)) continue;
            // Half-extent gets 5 px of padding so the brackets sit just outside the node sprite;
            // the same padding is used for culling.
            int half = (int) Math.round(n.size() * zoom / 2.0) + 5;
            int sx = (int) Math.round(cx + n.x * zoom);
            int sy = (int) Math.round(cy + n.y * zoom);
            if (sx + half < vx || sx - half > vx + vw || sy + half < vy || sy - half > vy + vh) continue;
            // Current spot gets a wider, gold bracket so the cycle is legible.
            int grow = i == cur ? 3 : 0;
            int col = UiFx.withAlpha(i == cur ? 0xFFE066 : 0x6FE3FF, 0.55 + 0.45 * pulse);
            UiFx.brackets(g, sx - half - grow, sy - half - grow, 2 * (half + grow), 2 * (half + grow), 6, col);
        }

        // Status strip: item, position and count, plus hits outside this cycle.
        int total = cyc.size();
        // Hits on other trees count as the total hit list minus this cycle; the strip shows them
        // only when this is positive.
        int elsewhere = LinkedItems.HITS.size() - total;
        class_2561 label = class_2561
                .method_43469("gui.cyanotype.linked", LinkedItems.stack.method_7964(),
                        Math.max(0, LinkedItems.index + 1), total)
                .method_10852(elsewhere > 0
                        ? class_2561
                        .method_43469("gui.cyanotype.linked_elsewhere", elsewhere)
                        : class_2561.method_43473());
        class_2561 keys = class_2561
                .method_43471(total > 1
                        ? "gui.cyanotype.linked_keys" : "gui.cyanotype.linked_keys1");
        // The strip is as wide as the longer of its two lines plus 8 px of margin on each side.
        int w = Math.max(field_22793.method_27525(label), field_22793.method_27525(keys)) + 16;
        int x0 = vx + vw / 2 - w / 2;
        int y0 = vy + 30;
        g.method_25294(x0, y0, x0 + w, y0 + 26, UiFx.withAlpha(0, 0.7));
        g.method_49601(x0, y0, w, 26, UiFx.EDGE);
        // The item is drawn 20 px left of the strip, outside its box.
        g.method_51427(LinkedItems.stack, x0 - 20, y0 + 5);
        // Grey text marks an empty cycle, so "0 of 0" reads as inactive.
        g.method_51439(field_22793, label, x0 + 8, y0 + 4, total == 0 ? UiFx.GRAY : UiFx.LINE_WHITE, false);
        g.method_51439(field_22793, keys, x0 + 8, y0 + 15, UiFx.DIM, false);
    }

    /** Steps through the spots the linked item opens. True if consumed. */
    private boolean cycleLinked(int dir) {
        boolean any = ClientData.bookMode;
        List<String[]> c = LinkedItems.cycle(workingId, any);
        if (c.isEmpty()) return false;
        // floorMod wraps both ways, so dir -1 from index 0 lands on the last spot instead of going
        // negative.
        LinkedItems.index = Math.floorMod(LinkedItems.index + dir, c.size());
        String[] h = c.get(LinkedItems.index);
        // A spot on the current tree is focused in place; a spot elsewhere is followed only in
        // book mode.
        if (working != null && h[0].equals(workingId)) focusNode(working.node(h[1]));
        else if (any) {
            // Spot on another tree: remember it and switch to that tree.
            LinkedItems.focusTree = h[0]; LinkedItems.focusNode = h[1];
            // The remembered focusTree and focusNode let the node be focused once the other tree
            // is loaded.
            selectBookTree(h[0]);
        }
        Sounds.play(ModRegistry.CODEX_TICK, 1.2f, 0.5f);
        // The key is consumed even when the spot is on another tree and book mode is off, so the
        // index still advances.
        return true;
    }

    private void drawNodes(class_332 g, ResearchTree t, double cx, double cy, double tt,
                           int vx, int vy, int vw, int vh) {
        // The item budget is reset once per drawNodes call, capping item renders to
        // Theme.ITEM_BUDGET per frame.
        itemBudget = Theme.ITEM_BUDGET;
        for (ResearchNode n : t.nodes) {
            if (!nodeVisible(n)) continue;
            double s = anim == null ? 1 : anim.scale(n, tt);
            // Nodes scaled to almost nothing by the reveal animation are skipped outright.
            if (s <= 0.001) continue;
            boolean isDone = done().contains(n.id);
            boolean avail = t.isAvailable(n, done());
            // Snap to whole pixels.
            double sx = Math.round(cx + n.x * zoom), sy = Math.round(cy + n.y * zoom);
            // Culling keeps a 40 px margin so nodes whose effects spill past the view edge still
            // draw.
            if (sx < vx - 40 || sx > vx + vw + 40 || sy < vy - 40 || sy > vy + vh + 40) continue;
            float sc = (float) (zoom * s);
            long nowMs = class_156.method_658();
            // Emerge scaling applies only outside the reveal animation, so the two never stack.
            if (anim == null) {
                double[] ei = emergeInfo(n, nowMs);
                if (ei[1] < 1) {
                    if (ei[1] <= 1e-3) continue; // hasn't emerged yet
                    sc *= (float) ei[1];
                }
            }
            boolean repDone = isDone && repReady(n);
            // Hold-to-complete: the node grows and shakes with the charge.
            double hp = n.id.equals(holdVisId) ? holdShown : 0;
            boolean calm = ClientConfig.get(ClientConfig.REDUCE_MOTION);
            if (hp > 0.001 && !calm) {
                sc *= 1 + Theme.NODE_HOLD_GROW * hp;
                // The shake amplitude grows with the square of progress, so it stays faint early
                // and builds late in the hold.
                double amp = hp * hp * Theme.NODE_HOLD_SHAKE * zoom;
                sx += Math.sin(nowMs * 0.09) * amp;
                sy += Math.cos(nowMs * 0.11) * amp;
            }
            // Completion bounce: a swell that sags as it recovers
            double bu = n.id.equals(bounceId)
                    ? (nowMs - bounceStart) / Theme.NODE_BOUNCE_MS : 2;
            boolean bouncing = !calm && bu >= 0 && bu < 1;
            // With bu from 0 to 1, sin peaks at 0.5 and the (1 - 0.4 bu) factor makes the swell
            // sag as it ends; at bu 0.5 the factor is 0.8.
            if (bouncing) sc *= 1 + Theme.NODE_BOUNCE * Math.sin(bu * Math.PI) * (1 - 0.4 * bu);
            // Wave: grow and shake in the first half, then a damped swell.
            double wu = fxActive(t) ? waveU(n, nowMs) : -1;
            boolean waving = wu >= 0 && wu <= 1;
            if (waving && !calm) {
                if (wu < 0.5) {
                    double k = wu / 0.5;
                    sc *= 1 + Theme.NODE_WAVE_GROW * UiFx.ease(k);
                    double amp = 2.6 * k * zoom;
                    sx += Math.sin(nowMs * 0.12) * amp;
                    sy += Math.cos(nowMs * 0.14) * amp;
                } else {
                    double v = (wu - 0.5) * 2;
                    // In the second half the swell decays as exp(-3.2 v) while cos oscillates, so
                    // at v = 1 only about 4% of the grow remains.
                    sc *= 1 + Theme.NODE_WAVE_GROW * Math.exp(-3.2 * v) * Math.cos(v * 7.5);
                }
            }
            // A done node counts as ready again only when its repeat is ready.
            boolean ready = (!isDone || repDone) && avail && affordable(n);
            String state = isDone && !repDone
                    ? (masterLook(t, n, nowMs) ? "master" : "done")
                    : (avail ? (ready ? "ready" : "available") : "locked");
            int sockC = socketIdx(n);
            // Socket nodes use a fixed 24 px base times their scale, never below 8 px; other nodes
            // keep their own size.
            int size = sockC >= 0 ? Math.max(8, Math.round(24 * n.scaleOrOne())) : n.size();
            g.method_51448().method_22903();
            g.method_51448().method_46416((float) sx, (float) sy, 0);
            g.method_51448().method_22905(sc, sc, 1);
            // Socket sprites exist only for done, master, locked, ready and available, so any
            // other state falls back to available.
            g.method_52706(spr(sockC >= 0
                    ? "node_socket_" + (state.equals("done") || state.equals("master")
                            || state.equals("locked") || state.equals("ready") ? state : "available")
                    : "node_" + n.shape.id + "_" + state), -size / 2, -size / 2, size, size);
            // Favourite marker and difficulty glyphs just outside the node's top-left,
            // at most three marks in total.
            int mx = -size / 2 - 5, slots = 3;
            if (isFav(n)) {
                g.method_52706(spr("pin_mark"), mx, -size / 2 - 3, 7, 7); mx += 5; slots--;
            }
            if (n.gated() && ClientConfig.get(ClientConfig.DIFF_MARKS)) {
                // Difficulty bits 0 to 3 are read in order, so lower ids win when slots run out.
                for (int dId = 0; dId < 4 && slots > 0; dId++) {
                    if ((n.difficulties & (1 << dId)) != 0) {
                        g.method_52706(spr("diff_" + DifficultyState.name(dId)),
                                mx, -size / 2 - 3, 7, 7); mx += 5; slots--;
                    }
                }
            }
            // Completion flash: shrinking, fading brackets.
            if (n.id.equals(flashId)) {
                double fu = (nowMs - flashStart) / Theme.FLASH_MS;
                // The flash clears itself once it runs out, so it plays only once per completion.
                if (fu >= 1) flashId = null;
                else {
                    brackets(g, size / 2 + 3 + (int) Math.round(
                            5 * (1 - fu) * (0.5 + 0.5 * Math.sin(nowMs / 90.0))),
                            UiFx.withAlpha(Theme.FLASH, 1 - fu * fu));
                }
            }
            drawPortal(g, t, n, size, !isDone && !avail && isDead(n));
            if (sockC >= 0) drawSocket(g, n, size, nowMs);
            // Repeat cooldown bar
            if (n.repeatable && isDone) {
                double rf = repFrac(n);
                // The bar shows only while the cooldown runs; a full fraction hides it.
                if (rf < 1) {
                    g.method_25294(-size / 2, size / 2 + 2, size / 2, size / 2 + 5, UiFx.OUT);
                    g.method_25294(-size / 2 + 1, size / 2 + 3, -size / 2 + 1 + (int) Math.round((size - 2) * rf),
                            size / 2 + 4, UiFx.CY3);
                }
            }
            // Status badge: reset arrow, done check, lock, or machine-cost pips.
            if (repDone) {
                g.method_52706(spr("icon_reset"), size / 2 - 6, -size / 2 - 4, 9, 9);
            } else if (isDone) {
                g.method_52706(spr("badge_done"), size / 2 - 6, -size / 2 - 3, 9, 9);
            } else if (!avail && !n.hideLock && isDead(n)) {
                g.method_52706(spr("icon_lock"), size / 2 - 6, -size / 2 - 3, 9, 9);
            } else if (!masked(n) && MachineInfo.hasMachineCost(n)) {
                // Pips sit along the bottom edge; masked nodes keep costs hidden.
                int px = -size / 2 - 2;
                for (String pip : MachineInfo.pips(n)) {
                    g.method_52706(spr(pip), px, size / 2 - 5, 6, 7);
                    px += 6;
                }
            }
            // Item icon, only above the minimum zoom, within the frame budget
            // and fully inside the view.
            float ns = n.scaleOrOne();
            double ih = 8 * sc * 0.8 * ns;
            // The icon must fit inside the view with a 4 px inset, because a partly clipped item
            // render would draw outside the view.
            if (zoom >= Theme.ITEM_MIN_ZOOM && itemBudget > 0
                    && sx - ih >= vx + 4 && sx + ih <= vx + vw - 4
                    && sy - ih >= vy + 4 && sy + ih <= vy + vh - 4) {
                itemBudget--;
                g.method_51448().method_22903();
                // The icon is pushed back 140 in z, so the "?" is lifted 150 to draw in front of
                // it.
                g.method_51448().method_46416(0, 0, -140);
                g.method_51448().method_22905(0.8f * ns, 0.8f * ns, 1f);
                if (masked(n)) {
                    g.method_51448().method_46416(0, 0, 150);
                    g.method_51433(field_22793, "?", -field_22793.method_1727("?") / 2, -4, UiFx.MYSTERY, false);
                } else if (sockC >= 0) {
                    // Socketed node shows the demanded item once filled or done.
                    if (socketFilled(n, sockC) || isDone)
                        g.method_51427(new ItemCost(n.tasks.get(sockC).arg(0), 1).displayStack(nowMs), -8, -8);
                } else {
                    boolean dim = !isDone && !avail;
                    if (dim) {
                        // Tint the item toward the lock shade colour.
                        float la = ((Theme.LOCK_SHADE >>> 24) & 0xFF) / 255f;
                        float tr = 1 - la + (((Theme.LOCK_SHADE >> 16) & 0xFF) / 255f) * la;
                        float tg = 1 - la + (((Theme.LOCK_SHADE >> 8) & 0xFF) / 255f) * la;
                        float tb = 1 - la + ((Theme.LOCK_SHADE & 0xFF) / 255f) * la;
                        RenderSystem.setShaderColor(tr, tg, tb, 1f);
                    }
                    g.method_51427(n.iconStack(), -8, -8);
                    // The batch is flushed before the shader colour is reset, so the tint applies
                    // to this item only.
                    if (dim) { g.method_51452(); RenderSystem.setShaderColor(1, 1, 1, 1); }
                }
                g.method_51448().method_22909();
            }
            // The ring switches to the brighter colour past 85% so the hold nearly done is
            // visible.
            if (hp > 0.001) ring(g, size / 2 + 3, hp, hp > 0.85 ? UiFx.CY4 : UiFx.CY3);
            // Sparkles over the wave swell
            if (waving && wu >= 0.5 && wu < 0.9) {
                for (int k = 0; k < 4; k++) {
                    double ang = k * Math.PI / 2 + 0.6 + wu;
                    double rr = size * 0.5 + 6 + (wu - 0.5) * 30;
                    UiFx.sparkle(g, (int) (Math.cos(ang) * rr), (int) (Math.sin(ang) * rr), 1, UiFx.PU_HI);
                }
            }
            if (bouncing) {
                for (int k = 0; k < 4; k++) {
                    double ang = k * Math.PI / 2 + 0.6;
                    double rr = size * 0.5 + 6 + bu * 14;
                    UiFx.sparkle(g, (int) (Math.cos(ang) * rr), (int) (Math.sin(ang) * rr),
                            (int) Math.max(1, 3 * (1 - bu)), UiFx.CY4);
                }
            }
            // Selection: brackets plus marching dashes
            if (selected.contains(n.id)) {
                brackets(g, size / 2 + 2, CYAN);
                UiFx.marching(g, -size / 2 - 4, -size / 2 - 4, size + 8, size + 8,
                        UiFx.withAlpha(Theme.SELECT_MARCH, 0.7), nowMs);
            }
            if (n == hoverNode) brackets(g, size / 2 + 1, Theme.HOVER_BRACKET);
            if (n == linkFrom) brackets(g, size / 2 + 1, RED);
            // This pop pairs with the push before drawing the node, keeping the per-node translate
            // and scale from leaking.
            g.method_51448().method_22909();
        }
    }

    /* ==================== side panel ===================== */

    /** Panel scale: follows the view width, times the configured panel scale. */
    private double panelK() {
        // The view-driven part stays within 0.8 to 0.9, and the result within 0.5 to 1.5; 176 is
        // the panel's base logical width.
        double vk = Math.max(0.8, Math.min(0.9, vw() * 0.34 / PANEL_LW));
        return Math.max(0.5, Math.min(1.5, vk * ClientConfig.panelScale() / 100.0));
    }

    /** Extra panel width from edge resizing; loaded from the config on first use. */
    private int panelExtraPx = -1;
    private boolean panelResize;
    private double resizeX0;
    private int resizeE0;

    private int panelExtra() {
        // -1 marks "not loaded yet", so the config is read only on first use.
        if (panelExtraPx < 0) panelExtraPx = ClientConfig.panelExtra();
        // The extra width is capped so at least 70 px of view remain beside the base panel.
        int max = Math.max(0, vw() - 70 - (int) Math.round(PANEL_LW * panelK()));
        return Math.max(0, Math.min(max, panelExtraPx));
    }
    private int panelW() { return (int) Math.round(PANEL_LW * panelK()) + panelExtra(); }
    /**
     * Logical width is in unscaled panel units, used for the panel layout.
     */
    private int panelLW() { return (int) Math.floor(panelW() / panelK()); }

    private boolean panelMove;
    private ResearchNode panelDetailNode;
    private int panelDetailW, panelDetailVer, panelContentCache;
    private long panelDetailAt;

    /** Horizontal offset, clamped so the panel stays inside the view. */
    private int panelDX() {
        int base = vx() + vw() - 30 - panelW();
        // The offset is clamped so the panel's left edge stays at least 2 px inside the view on
        // both sides.
        return Math.max(vx() + 2 - base, Math.min(vx() + vw() - 2 - panelW() - base, panelOffX));
    }
    /** Vertical offset, clamped to the view. */
    private int panelDY() { return Math.max(-6, Math.min(Math.max(0, vh() - 120), panelOffY)); }

    // Slides in from the right as panelT goes from 0 to 1.
    private int panelX() { return vx() + vw() - 30 - panelW() + panelDX()
            + (int) Math.round((1 - HoverGroup.ease(panelT)) * (panelW() + 34 - Math.min(0, panelDX()))); }
    private int panelY() { return vy() + 8 + panelDY(); }
    private int panelH() { return vh() - 16 - Math.max(0, panelDY()); }
    private int panelLH() { return (int) Math.floor(panelH() / panelK()); }

    private boolean inPanel(double mx, double my) {
        return panelT > 0.02 && panelLast != null
                && mx >= panelX() && mx < panelX() + panelW()
                && my >= panelY() && my < panelY() + panelH();
    }

    /** Only intercept the mouse while the panel is pinned and mostly open. */
    private boolean panelInteractive(double mx, double my) {
        // A merely hovered panel lets clicks pass through to the tree.
        return pinnedId != null && panelT > 0.9 && inPanel(mx, my);
    }

    /** Hold button rect in local panel coords, anchored near the bottom. */
    private int[] holdRect() { return new int[]{10, panelLH() - 32, panelLW() - 20, 24}; }
    private double toLx(double mx) { return (mx - panelX()) / panelK(); }
    private double toLy(double my) { return (my - panelY()) / panelK(); }

    /** Requirement cache, cleared every 250ms or when progress/tree versions change. */
    private final IdentityHashMap<ResearchNode, Boolean> affordCache = new IdentityHashMap<>();
    /**
     * The version packs progress and tree versions together; any change to either drops the cache.
     */
    private long affordAt = 0; private int affordVer = -1;
    private String flashId, focusId; private long flashStart;

    private boolean affordable(ResearchNode n) {
        long now = class_156.method_658();
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion;
        // The 250 ms expiry also catches inventory and xp changes that neither version tracks.
        if (now - affordAt > 250 || ver != affordVer) { affordCache.clear(); affordAt = now; affordVer = ver; }
        Boolean c = affordCache.get(n); if (c != null) return c;
        boolean r = affordableNow(n);
        affordCache.put(n, r); return r;
    }

    private boolean affordableNow(ResearchNode n) {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return false;
        for (ItemCost c : n.costs) if (c.countIn(p.method_31548()) < c.count) return false;
        // Creative players skip the xp level check.
        if (n.xpLevels > 0 && !p.method_7337() && p.field_7520 < n.xpLevels) return false;
        // Task checks need the working tree; without it a node with tasks is never affordable.
        return n.tasks.isEmpty() || (working != null && TaskUi.allOk(working, n));
    }

    boolean requirementsMet(ResearchNode n) { return affordable(n); }
    private boolean canComplete(ResearchNode n) {
        return working != null && (!isDone(n) || repReady(n)) && isAvailable(n) && affordable(n);
    }

    private void startHold(ResearchNode n, boolean fromPanel) {
        holdNode = n; holdFromPanel = fromPanel; holdVisId = n.id;
        holdStart = class_156.method_658(); lastHoldTick = holdStart; holdProgress = 0;
    }

    /** Left button held, checked against the live GLFW state. */
    private boolean leftDown() {
        // The live GLFW check catches a release that arrived while the screen missed the event.
        return leftHeld && GLFW.glfwGetMouseButton(class_310.method_1551().method_22683().method_4490(), 0) == 1;
    }

    /** Whether the pointer is still over the held node (panel hold: over the button). */
    private boolean holdPointerOver(ResearchNode cur) {
        if (holdFromPanel) {
            int[] hb = holdRect();
            double lx = toLx(lastMx), ly = toLy(lastMy);
            return lx >= hb[0] && lx < hb[0] + hb[2] && ly >= hb[1] && ly < hb[1] + hb[3];
        }
        ResearchNode under = nodeAt(lastMx, lastMy);
        // Nodes are compared by id because the tree may be rebuilt between frames.
        return under != null && under.id.equals(cur.id);
    }

    /**
     * Per-frame panel and hold clock: resolves the shown node, advances the
     * panel slide, and runs the hold-to-complete gesture.
     */
    private void tickPanelAndHold(long now, double dt) {
        ResearchNode pn = working == null || pinnedId == null ? null : working.node(pinnedId);
        // A pinned id whose node has left the tree is dropped.
        if (pinnedId != null && pn == null) pinnedId = null;
        if (anim != null) { pinnedId = null; pn = null; holdNode = null; } // during reveal: no panel
        // Pinned node wins; otherwise the hovered node when the hover panel is on.
        ResearchNode shown = pn != null ? pn
                : (ClientConfig.get(ClientConfig.HOVER_PANEL) ? hoverNode : null);
        // Scroll resets only when the shown node changes, not on every frame.
        if (shown != null) { if (panelLast == null || !panelLast.id.equals(shown.id)) panelScroll = 0; panelLast = shown; }
        // The slide takes 0.22 s either way and always closes during the reveal.
        panelT = Math.max(0, Math.min(1, panelT + (shown != null && anim == null ? 1 : -1) * dt / 0.22));
        // Hold continues only while the button is down, the node stays completable,
        // no popup is open and the pointer stays over it; research is sent once at 100%.
        if (holdNode != null) {
            // The node is looked up again each frame, so a rebuilt tree never completes a stale
            // node.
            ResearchNode cur = working == null ? null : working.node(holdNode.id);
            if (leftDown() && cur != null && canComplete(cur) && popup == null
                    && holdPointerOver(cur) && (holdFromPanel || !dragging || !moved)) {
                holdProgress = Math.min(1, (now - holdStart) / (double) holdMs());
                holdShown = holdProgress;
                if (now - lastHoldTick >= 90) { // tick pitch rises with progress
                    lastHoldTick = now; Sounds.play(ModRegistry.HOLD_TICK, 0.7f + 1.1f * (float) holdProgress, 0.5f);
                }
                // The hold ends at 100%, so the research is sent once per hold.
                if (holdProgress >= 1) { sendResearch(cur); bounceId = cur.id; bounceStart = now;
                    Sounds.play(ModRegistry.NODE_POP, 1.5f, 0.7f);
                    holdNode = null; holdShown = 0; }
            } else holdNode = null;
        }
        // After a hold ends or is cancelled, the shown charge drains at 3 per second, taking about
        // a third of a second from full.
        if (holdNode == null) holdShown = Math.max(0, holdShown - dt * 3);
    }

   /** Progress ring around a square of half-size h: a faint outline, then the filled
    * edges clockwise from the top-left corner, up to frac of the perimeter. */
   private void ring(class_332 g, int h, double frac, int color) {
      int t = 2;
      g.method_49601(-h, -h, 2 * h, 2 * h, 1157627903);
      // The perimeter is 8h, so frac 0.5 with h 10 gives len 40: the top edge (20) fills
      // completely and the right edge takes the other 20.
      double len = frac * 8.0 * (double)h;
      double seg = Math.min(len, (double)(2 * h));
      g.method_25294(-h, -h, (int)Math.round((double)(-h) + seg), -h + t, color);
      // Each edge consumes 2h of the remaining length; stopping once it runs out keeps later edges
      // undrawn rather than drawn with a negative span.
      len -= (double)(2 * h);
      if (len <= 0.0) {
         return;
      }
      seg = Math.min(len, (double)(2 * h));
      g.method_25294(h - t, -h, h, (int)Math.round((double)(-h) + seg), color);
      len -= (double)(2 * h);
      if (len <= 0.0) {
         return;
      }
      seg = Math.min(len, (double)(2 * h));
      // The bottom edge grows leftward from the right corner, so its start is h minus the filled
      // span to keep the fill clockwise.
      g.method_25294((int)Math.round((double)h - seg), h - t, h, h, color);
      len -= (double)(2 * h);
      if (len <= 0.0) {
         return;
      }
      seg = Math.min(len, (double)(2 * h));
      // The left edge grows upward from the bottom, closing the ring back at the top-left corner.
      g.method_25294(-h, (int)Math.round((double)h - seg), -h + t, h, color);
   }

   /** Handles a click inside the pinned panel: resize handle, scrollbar, title bar move,
    * detail content, header buttons and the hold button. */
   private boolean panelClicked(double amx, double amy, int btn) {
      ResearchNode n = this.working == null ? null : this.working.node(this.pinnedId);
      if (n == null) {
         return false;
      } else {
         double mx = this.toLx(amx);
         double my = this.toLy(amy);
         int pw = this.panelLW();
         boolean completable;
         if (btn == 0) {
            // The resize handle is a 16 by 32 strip at the panel's left edge, centered vertically,
            // matching the chevron drawn in renderPanel.
            if (mx >= 4.0 && mx < 20.0 && my >= (double)this.panelLH() / 2.0 - 16.0 && my < (double)this.panelLH() / 2.0 + 16.0) {
               this.panelResize = true;
               this.resizeX0 = amx;
               this.resizeE0 = this.panelExtra();
               return true;
            }

            // The scrollbar only takes clicks when content overflows the body; otherwise the strip
            // falls through to the buttons below.
            if (this.panelContent > this.panelBodyH && mx >= (double)(pw - 14) && mx < (double)(pw - 2) && my >= (double)this.panelBodyY && my < (double)(this.panelBodyY + this.panelBodyH)) {
               this.panelBarDrag = true;
               this.panelBarTo(amy);
               return true;
            }

            // The title bar stops 62 px short of the right edge so the three 16 px header buttons
            // there stay clickable instead of starting a move.
            if (my >= 0.0 && my < 26.0 && mx >= 0.0 && mx < (double)(pw - 62)) {
               this.panelMove = true;
               return true;
            }

            // Detail content is only tested above the hold button so clicks on the button are not
            // swallowed by the flow.
            if (this.panelDetail != null && my < (double)this.holdRect()[1] && this.panelDetail.clickCheck(mx, my)) {
               return true;
            }

            if (mx >= (double)(pw - 24) && mx < (double)(pw - 8) && my >= 7.0 && my < 23.0) {
               Sounds.play(ModRegistry.UI_CLOSE);
               this.pinnedId = null;
               return true;
            }

            if (mx >= (double)(pw - 42) && mx < (double)(pw - 26) && my >= 7.0 && my < 23.0) {
               Sounds.play(ModRegistry.UI_CLICK);
               this.openPopup(new NodeDetailPopup(this, n));
               return true;
            }

            if (mx >= (double)(pw - 60) && mx < (double)(pw - 44) && my >= 7.0 && my < 23.0) {
               this.toggleFav(n);
               return true;
            }

            int[] hb = this.holdRect();
            if (mx >= (double)hb[0] && mx < (double)(hb[0] + hb[2]) && my >= (double)hb[1] && my < (double)(hb[1] + hb[3])) {
               completable = this.canComplete(n);
               if (completable) {
                  this.startHold(n, true);
               } else if (!this.isDone(n)) {
                  Sounds.play(!this.isAvailable(n) ? ModRegistry.LOCK_DENY : ModRegistry.UI_ERROR);
               }
            }
         }

         // Any click inside the panel is consumed, even one that hits nothing, so it never reaches
         // the tree behind.
         return true;
      }
   }

   /** Drags the panel scrollbar so the handle centers under the cursor. */
   private void panelBarTo(double my) {
      int bh = this.panelBodyH;
      // The handle length is proportional to the visible fraction, with a 14 px floor: body 100
      // and content 400 gives 25.
      int sh = Math.max(14, bh * bh / Math.max(1, this.panelContent));
      double f = (this.toLy(my) - (double)this.panelBodyY - (double)sh / 2.0) / (double)Math.max(1, bh - sh);
      // The fraction is clamped to 0..1 so dragging past either end pins the scroll at 0 or at
      // content minus body height.
      this.panelScroll = (int)Math.round(Math.max(0.0, Math.min(1.0, f)) * (double)Math.max(0, this.panelContent - bh));
   }

   /** The side panel: drawn scaled, with a resize handle on its left when pinned,
    * the shared detail flow with scroll/scrollbar, and a hold button to complete. */
   private void renderPanel(class_332 g, int amx, int amy) {
      ResearchNode n = this.working != null && this.pinnedId != null ? this.working.node(this.pinnedId) : null;
      boolean pinnedMode = n != null;
      // With nothing pinned the panel keeps showing the last node while panelT animates it out.
      n = n != null ? n : this.panelLast;
      if (n != null && !(this.panelT <= 0.01)) {
         double k = this.panelK();
         int ax = this.panelX();
         int ay = this.panelY();
         this.panelW();
         this.panelH();
         int pw = this.panelLW();
         int ph = this.panelLH();
         int mx = (int)Math.floor(this.toLx((double)amx));
         int my = (int)Math.floor(this.toLy((double)amy));
         long now = class_156.method_658();
         g.method_51448().method_22903();
         // The panel sits at depth 100 over the tree, but drops to 20 when a popup is open so the
         // popup draws above it.
         g.method_51448().method_46416(0.0F, 0.0F, this.popup != null ? 20.0F : 100.0F);
         g.method_44379(this.vx(), this.vy(), this.vx() + this.vw(), this.vy() + this.vh());
         g.method_51448().method_22903();
         g.method_51448().method_46416((float)ax, (float)ay, 0.0F);
         g.method_51448().method_22905((float)k, (float)k, 1.0F);
         UiFx.nine(g, Popup.PANEL, 0, 0, pw, ph, 32, 8, true);
         UiFx.header(g, this.field_22793, 0, 0, pw, this.trq("gui.cyanotype.research").getString(), now, pinnedMode ? UiFx.CY3 : UiFx.CY_DIM);
         if (pinnedMode) {
            int hy = ph / 2;
            boolean hot = this.panelResize || mx >= 4 && mx < 20 && my >= hy - 16 && my < hy + 16;
            int ac = hot ? UiFx.LINE_WHITE : UiFx.CY4;

            for(int r = -4; r <= 4; ++r) {
               g.method_25294(8 + Math.abs(r), hy + r, 10 + Math.abs(r), hy + r + 1, ac);
            }
         }

         if (pinnedMode) {
            boolean hx = mx >= pw - 42 && mx < pw - 26 && my >= 7 && my < 23;
            boolean hc = mx >= pw - 24 && mx < pw - 8 && my >= 7 && my < 23;
            g.method_52706(hx ? UiButton.HOVER : UiButton.BTN, pw - 42, 7, 16, 16);
            g.method_52706(spr("icon_expand"), pw - 42, 7, 16, 16);
            boolean hp = mx >= pw - 60 && mx < pw - 44 && my >= 7 && my < 23;
            g.method_52706(this.isFav(n) ? UiButton.ACTIVE : (hp ? UiButton.HOVER : UiButton.BTN), pw - 60, 7, 16, 16);
            g.method_52706(spr("icon_pin"), pw - 60, 7, 16, 16);
            g.method_52706(hc ? UiButton.HOVER : UiButton.BTN, pw - 24, 7, 16, 16);
            g.method_52706(spr("icon_close"), pw - 24, 7, 16, 16);
         }

         int bx = 8;
         int by = 28;
         int bw = pw - 16;
         // The body leaves 28 px for the header, an 8 px bottom margin and 36 px for the hold
         // button.
         int bh = ph - 28 - 8 - 36;
         // Combining both version counters means a change to either progress or the tree rebuilds
         // the cached detail.
         int dver = ClientData.progressVersion * 31 + ClientData.treeVersion;
         NodeDetailPopup d = this.panelDetail;
         int content = this.panelContentCache;
         // The detail is rebuilt when the node, width or data version changes, and at least every
         // 400 ms otherwise, so time-dependent content refreshes.
         if (d == null || this.panelDetailNode != n || this.panelDetailW != bw || this.panelDetailVer != dver || now - this.panelDetailAt > 400L) {
            d = new NodeDetailPopup(this, n);
            this.panelDetail = d;
            // Passing a null graphics measures the flow's height without drawing it.
            content = d.flow(null, 0, 0, bw);
            this.panelContentCache = content;
            this.panelDetailNode = n;
            this.panelDetailW = bw;
            this.panelDetailVer = dver;
            this.panelDetailAt = now;
         }

         this.panelContent = content;
         this.panelBodyH = bh;
         this.panelBodyY = by;
         // The scroll is clamped every frame because content height or body height may have shrunk
         // since the last scroll.
         this.panelScroll = Math.max(0, Math.min(this.panelScroll, Math.max(0, content - bh)));
         // The scissor is given in screen pixels, so the local body rectangle is scaled by k and
         // offset by the panel origin.
         g.method_44379(ax + (int)Math.round((double)bx * k), ay + (int)Math.round((double)by * k), ax + (int)Math.round((double)(bx + bw) * k), ay + (int)Math.round((double)(by + bh) * k));
         d.flow(g, bx, by - this.panelScroll, bw);
         g.method_44380();
         if (content > bh) {
            int sh = Math.max(14, bh * bh / content);
            // The handle position maps scroll 0..content-bh onto 0..bh-sh; the max(1) guards the
            // divide when the two are equal.
            int sy = by + (bh - sh) * this.panelScroll / Math.max(1, content - bh);
            UiFx.scrollbar(g, pw - 9, by, bh, sy, sh, this.panelBarDrag);
         }

         this.drawHoldButton(g, n, pinnedMode, mx, my, now);
         // Pops are in reverse of the pushes: the scaled transform, then the viewport scissor,
         // then the depth offset.
         g.method_51448().method_22909();
         g.method_44380();
         g.method_51448().method_22909();
      }
   }

   /** The panel's hold-to-complete button. */
   private void drawHoldButton(class_332 g, ResearchNode n, boolean pinnedMode, int mx, int my, long now) {
      int[] hb = this.holdRect();
      boolean done = this.doneNow(n);
      boolean avail = this.isAvailable(n);
      boolean aff = this.affordable(n);
      class_2561 label = done ? this.trq("gui.cyanotype.status_done") : (!avail && this.isDead(n) ? class_2561.method_43471("gui.cyanotype.status_blocked") : (!avail ? class_2561.method_43471("gui.cyanotype.status_locked") : (!aff ? class_2561.method_43471("gui.cyanotype.missing_req") : this.trq("gui.cyanotype.status_click"))));
      boolean can = pinnedMode && !done && avail && aff;
      // Progress is only shown for the node whose hold is being visualised, so switching nodes
      // never shows another node's fill.
      double hp = n.id.equals(this.holdVisId) ? this.holdShown : 0.0;
      if (can && hp > 0.001) {
         UiFx.bar(g, hb[0], hb[1], hb[2], hb[3], hp, 0, now, true);
         g.method_51439(this.field_22793, label, hb[0] + (hb[2] - this.field_22793.method_27525(label)) / 2, hb[1] + 8, -1, true);
      } else {
         boolean hov = can && mx >= hb[0] && mx < hb[0] + hb[2] && my >= hb[1] && my < hb[1] + hb[3];
         g.method_52706(!can ? UiButton.DISABLED : (hov ? UiButton.HOVER : UiButton.BTN), hb[0], hb[1], hb[2], hb[3]);
         int col = done ? UiFx.CY3 : (!can ? UiFx.DISABLED : UiFx.LINE_WHITE);
         g.method_51439(this.field_22793, label, hb[0] + (hb[2] - this.field_22793.method_27525(label)) / 2, hb[1] + 8, col, false);
      }
   }

   /** Resets the camera to zoom 1, centered; ignored while a reveal animation runs. */
   private void resetView() {
      if (this.anim == null) {
         this.zoom = 1.0;
         this.panX = 0.0;
         this.panY = 0.0;
      }
   }

   /** Fits all visible nodes in view. */
   private void fitAll() {
      ResearchTree t = this.working;
      if (t != null && this.anim == null) {
         double minX = -14.0;
         double maxX = 14.0;
         double minY = -14.0;
         double maxY = 14.0;

         for(ResearchNode n : t.nodes) {
            if (this.nodeVisible(n)) {
               minX = Math.min(minX, (double)(n.x - 16));
               maxX = Math.max(maxX, (double)(n.x + 16));
               minY = Math.min(minY, (double)(n.y - 16));
               maxY = Math.max(maxY, (double)(n.y + 16));
            }
         }

         // Bounds start at plus or minus 14 so an empty or single-node tree still gets a finite
         // extent; 30 px margins each side, zoom clamped to 0.25..1.5.
         this.zoom = Math.max(0.25, Math.min(1.5, Math.min((double)(this.vw() - 60) / (maxX - minX), (double)(this.vh() - 60) / (maxY - minY))));
         this.panX = -(minX + maxX) / 2.0 * this.zoom;
         this.panY = -(minY + maxY) / 2.0 * this.zoom;
      }
   }

   private void zoomAt(double mx, double my, double factor) {
      if (this.anim == null) {
         this.focusId = null;
         double nz = Math.max(0.25, Math.min(2.5, this.zoom * factor));
         // The world point under the cursor is computed at the old zoom, then the pan is solved so
         // that point stays under the cursor at the new zoom.
         double wx = (mx - this.cx()) / this.zoom;
         double wy = (my - this.cy()) / this.zoom;
         this.zoom = nz;
         this.panX = mx - wx * nz - ((double)this.vx() + (double)this.vw() / 2.0);
         this.panY = my - wy * nz - ((double)this.vy() + (double)this.vh() / 2.0);
      }
   }

   /** Whether the left Alt key is held. */
   private static boolean leftAltDown() {
      // 342 is the GLFW key code for left Alt, and 1 is GLFW_PRESS.
      return GLFW.glfwGetKey(class_310.method_1551().method_22683().method_4490(), 342) == 1;
   }

   private static int snap(double v) {
      // Rounds to the nearest multiple of 4: 5 gives 4, 6 gives 8.
      return Math.round((float)v / 4.0F) * 4;
   }

   public boolean method_25402(double mx, double my, int btn) {
      if (btn == 0) {
         // leftHeld is set before any routing so the hold state is tracked even when a popup or
         // the panel consumes the press.
         this.leftHeld = true;
      }

      if (this.popup != null) {
         return this.popup.mouseClicked(mx, my, btn);
      } else if (this.panelInteractive(mx, my)) {
         return this.panelClicked(mx, my, btn);
      } else if (this.inViewport(mx, my) && !this.overWidget(mx, my) && this.slotAt(mx, my) == null) {
         if (this.anim != null) {
            return true;
         } else {
            // In the image tool the node hit is discarded, so pressing over a node selects the
            // image beneath instead.
            this.pressNode = this.nodeAt(mx, my);
            this.pressImage = null;
            if (btn == 0 && ClientData.dev && this.tool == ResearchScreen.Tool.IMAGE && this.working != null) {
               this.pressNode = null;
               this.pressImage = this.imageAt(mx, my);
               if (this.pressImage != null) {
                  this.imgX0 = this.pressImage.x;
                  this.imgY0 = this.pressImage.y;
                  this.pressWX = (mx - this.cx()) / this.zoom;
                  this.pressWY = (my - this.cy()) / this.zoom;
               }
            }

            this.dragging = true;
            this.moved = false;
            this.marquee = false;
            this.pressWasSelected = false;
            this.pressBtn = btn;
            this.pressX = mx;
            this.pressY = my;
            this.dragStart.clear();
            if (btn == 0 && this.pressNode != null && !ClientData.dev) {
               this.pinnedId = this.pressNode.id;
               if (this.canComplete(this.pressNode)) {
                  this.startHold(this.pressNode, false);
               }
            }

            if (btn == 0 && ClientData.dev && this.tool == ResearchScreen.Tool.MOVE && this.working != null) {
               if (this.pressNode != null) {
                  if (this.method_25441()) {
                     // Ctrl-click toggles: remove returns false when the node was absent, and only
                     // then is it added.
                     if (!this.selected.remove(this.pressNode.id)) {
                        this.selected.add(this.pressNode.id);
                     }
                  } else if (!this.selected.contains(this.pressNode.id)) {
                     this.selected.clear();
                     this.selected.add(this.pressNode.id);
                     Sounds.play(ModRegistry.NODE_SELECT);
                  } else {
                     // Pressing an already selected node keeps the whole selection so it can be
                     // dragged together.
                     this.pressWasSelected = true;
                  }

                  if (this.selected.contains(this.pressNode.id)) {
                     for(ResearchNode n : this.working.nodes) {
                        if (this.selected.contains(n.id)) {
                           // Start positions of every selected node are recorded so the drag
                           // offsets them all from where they began, not incrementally.
                           this.dragStart.put(n.id, new int[]{n.x, n.y});
                        }
                     }

                     this.pressWX = (mx - this.cx()) / this.zoom;
                     this.pressWY = (my - this.cy()) / this.zoom;
                  }
               } else if (this.method_25442()) {
                  this.marquee = true;
                  this.mqX1 = this.mqX0 = mx;
                  this.mqY1 = this.mqY0 = my;
               }
            }

            return true;
         }
      } else {
         return super.method_25402(mx, my, btn);
      }
   }

   public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
      if (this.popup != null) {
         return this.popup.mouseDragged(mx, my, btn, dx, dy);
      } else if (this.panelBarDrag) {
         this.panelBarTo(my);
         return true;
      } else if (this.panelResize) {
         // Dragging left widens the panel: the extra width grows by how far the cursor moved left
         // of the press.
         this.panelExtraPx = this.resizeE0 + (int)Math.round(this.resizeX0 - mx);
         return true;
      } else if (this.panelMove) {
         this.panelOffX = this.panelDX() + (int)Math.round(dx);
         this.panelOffY = this.panelDY() + (int)Math.round(dy);
         return true;
      } else if (!this.dragging) {
         return super.method_25403(mx, my, btn, dx, dy);
      } else {
         this.camReturn = false;
         // The drag threshold is 6 px for dev tools other than MOVE and 3 px otherwise, so small
         // jitter still counts as a click.
         if (!this.moved && Math.hypot(mx - this.pressX, my - this.pressY) > (double)(ClientData.dev && this.tool != ResearchScreen.Tool.MOVE ? 6 : 3)) {
            this.moved = true;
            if ((!this.dragStart.isEmpty() || this.pressImage != null) && this.pressBtn == 0) {
               // Undo is pushed once, at the moment a real drag begins, and only when something is
               // being moved.
               this.pushUndo();
            }
         }

         if (this.marquee) {
            this.mqX1 = mx;
            this.mqY1 = my;
            return true;
         } else if (this.pressImage != null && this.pressBtn == 0) {
            if (this.moved) {
               // The offset is measured from the press point in world units and snapped, so the
               // image moves in 4 unit steps relative to its start.
               this.pressImage.x = this.imgX0 + snap((mx - this.cx()) / this.zoom - this.pressWX);
               this.pressImage.y = this.imgY0 + snap((my - this.cy()) / this.zoom - this.pressWY);
               this.dirty = true;
            }

            return true;
         } else {
            if (!this.dragStart.isEmpty() && this.pressBtn == 0) {
               if (this.moved) {
                  int ddx = snap((mx - this.cx()) / this.zoom - this.pressWX);
                  int ddy = snap((my - this.cy()) / this.zoom - this.pressWY);

                  for(ResearchNode n : this.working.nodes) {
                     int[] s = this.dragStart.get(n.id);
                     if (s != null) {
                        n.x = s[0] + ddx;
                        n.y = s[1] + ddy;
                     }
                  }

                  this.dirty = true;
               }
            } else {
               // a manual pan drops the focus
               this.focusId = null;
               this.panX += dx;
               this.panY += dy;
            }

            return true;
         }
      }
   }

   public boolean method_25406(double mx, double my, int btn) {
      if (btn == 0) {
         this.leftHeld = false;
         this.holdNode = null;
      }

      if (btn == 0) {
         if (this.panelResize) {
            // The new width is saved only when a resize ends, not on every drag step.
            ClientConfig.setPanelExtra(this.panelExtra());
         }

         this.panelBarDrag = false;
         this.panelMove = false;
         this.panelResize = false;
      }

      if (this.popup != null) {
         return this.popup.mouseReleased(mx, my, btn);
      } else if (!this.dragging) {
         return super.method_25406(mx, my, btn);
      } else {
         this.dragging = false;
         if (this.marquee) {
            this.marquee = false;
            // Without Ctrl the marquee replaces the selection; with Ctrl it adds to it.
            if (!this.method_25441()) {
               this.selected.clear();
            }

            double x0 = Math.min(this.mqX0, this.mqX1);
            double x1 = Math.max(this.mqX0, this.mqX1);
            double y0 = Math.min(this.mqY0, this.mqY1);
            double y1 = Math.max(this.mqY0, this.mqY1);

            for(ResearchNode n : this.working.nodes) {
               // Nodes are tested by their centre in screen space, so a node is caught only when
               // its centre lies inside the box.
               double nx = this.cx() + (double)n.x * this.zoom;
               double ny = this.cy() + (double)n.y * this.zoom;
               if (nx >= x0 && nx <= x1 && ny >= y0 && ny <= y1) {
                  this.selected.add(n.id);
               }
            }
         } else if (!this.moved) {
            if (ClientData.dev && this.tool == ResearchScreen.Tool.IMAGE && this.pressBtn == 0 && this.working != null) {
               if (this.pressImage != null) {
                  this.openPopup(new ImageEditPopup(this, this.working, this.pressImage, 0, 0));
               } else {
                  this.openPopup(new ImageEditPopup(this, this.working, null, snap((mx - this.cx()) / this.zoom), snap((my - this.cy()) / this.zoom)));
               }
            } else if (this.pressNode != null) {
               if (this.pressBtn == 0 && (!ClientData.dev || this.tool == ResearchScreen.Tool.MOVE)) {
                  this.pinnedId = this.pressNode.id;
               }

               boolean sock = this.pressBtn == 0 && this.socketClick(this.pressNode);
               // The socket inventory closes on a non-socket click only when nothing is on the
               // cursor, so a carried item is not stranded.
               if (!sock && this.socketInv && this.field_2797.method_34255().method_7960()) {
                  this.closeSocketInv();
               }

               if (this.pressBtn == 0 && !sock) {
                  this.onNodeClick(this.pressNode);
               } else if (this.pressBtn == 1 && ClientData.dev) {
                  this.openPopup(new NodeDetailPopup(this, this.pressNode));
               }
            } else if (this.pressBtn == 0) {
               if (this.socketInv && this.field_2797.method_34255().method_7960()) {
                  this.closeSocketInv();
               }

               this.pinnedId = null;
               if (ClientData.dev && this.tool == ResearchScreen.Tool.MOVE && !this.method_25441()) {
                  this.selected.clear();
               }
            }
         } else if (!this.dragStart.isEmpty() && this.pressBtn == 0) {
            // After a drag of nodes the layout is relaxed once on release, not on every move.
            this.relax();
         }

         this.dragStart.clear();
         this.pressNode = null;
         this.pressImage = null;
         return true;
      }
   }

   public boolean method_25401(double mx, double my, double sx, double sy) {
      if (this.popup != null) {
         return this.popup.mouseScrolled(mx, my, sx, sy);
      } else if (this.inPanel(mx, my)) {
         // Scrolling here may go out of range; renderPanel clamps it on the next frame.
         this.panelScroll -= (int)(sy * 16.0);
         return true;
      } else {
         if (this.inViewport(mx, my)) {
            if (this.anim != null) {
               return true;
            }

            if (this.method_25441() && leftAltDown()) {
               // 0.8928571428571428 is 1 / 1.12, so one step in and one step out return to the
               // same zoom.
               this.zoomAt(mx, my, sy > 0.0 ? 1.12 : 0.8928571428571428);
            } else if (this.method_25442()) {
               this.panX += sy * 16.0;
            } else {
               this.panY += sy * 16.0;
            }

            return true;
         } else {
            return super.method_25401(mx, my, sx, sy);
         }
      }
   }

   public boolean method_25400(char c, int mods) {
      return this.popup != null ? this.popup.charTyped(c, mods) : super.method_25400(c, mods);
   }

   /**
    * Lets the dev editing keys (Delete, Backspace with a selection, and the Ctrl
    * shortcuts) through to key handling; Backspace deletes the selection directly.
    */
   boolean devKey(int key, int scan, int mods) {
      if (ClientData.dev
         && this.popup == null
         && this.anim == null
         && this.working != null) {
         boolean ctrl = this.method_25441();
         // 261 is Delete and 259 is Backspace; Backspace counts only when something is selected.
         boolean del = key == 261 || key == 259 && !this.selected.isEmpty();
         boolean edit = ctrl && (
            key == 65 || key == 67 || key == 88 || key == 86 || key == 90 || key == 89 || key == 68 || key == 83
         );
         if (!del && !edit) {
            return false;
         }
         if (key == 259) {
            this.deleteSelection();
            return true;
         }
         return this.method_25404(key, scan, mods);
      }
      return false;
   }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // An open popup takes every key first, and a running reveal animation blocks all the
        // shortcuts below. Dev ctrl shortcuts are checked before the general switch, so ctrl+C
        // copies; the plain-key cases below test !ctrl and are skipped.
        if (popup != null) return popup.keyPressed(key, scan, mods);
        if (anim != null) return super.method_25404(key, scan, mods);
        boolean ctrl = method_25441(), shift = method_25442();
        // dev editor shortcuts
        if (ClientData.dev) {
            if (ctrl) switch (key) {
                case 86 -> { pasteAtCursor(shift); return true; } // ctrl+V at mouse
                case 67 -> { copySelection(); return true; }
                case 88 -> { copySelection(); deleteSelection(); return true; }
                case 68 -> { duplicateSelection(); return true; }
                case 65 -> { if (working != null) { selected.clear(); for (ResearchNode n : working.nodes) selected.add(n.id); } return true; }
                case 83 -> { saveTree(); return true; }
                case 90 -> { if (shift) redo(); else undo(); return true; }
                case 89 -> { redo(); return true; }
            }

            if (key == 256) { if (!selected.isEmpty()) { selected.clear(); return true; } }
            // shift+arrows nudge selection by 4px
            if (shift && !selected.isEmpty()) {
                int dx = key == 263 ? -4 : key == 262 ? 4 : 0, dy = key == 265 ? -4 : key == 264 ? 4 : 0;
                if (dx != 0 || dy != 0) {
                    // Each nudge pushes its own undo step, so holding the key fills the undo stack
                    // one entry per press.
                    pushUndo();
                    for (ResearchNode n : working.nodes) if (selected.contains(n.id)) { n.x += dx; n.y += dy; }
                    dirty = true;
                    return true;
                }
            }
        }
        // node search: ctrl+F or /
        if (working != null && ((ctrl && key == 70) || key == 47)) { openSearch(); return true; }
        // P toggles the favourite on the pinned node, or else on the hovered one
        if (working != null && !ctrl && key == 80 && favTarget() != null) { toggleFav(favTarget()); return true; }
        // link-to-item: the hovered slot's item becomes the linked item, then cycle to the first node using it
        if (Keys.LINK_ITEM.method_1417(key, scan)) {
            class_1735 hs = slotAt(lastMx, lastMy);
            class_1799 st = (hs != null) ? hs.method_7677() : class_1799.field_8037;
            if (!st.method_7960()) {
                LinkedItems.set(st);
                // The index is reset so that cycling starts from the first node that uses the new
                // item, not from where an earlier item's cycle stopped.
                LinkedItems.index = -1; // reset tree cycling
                if (!cycleLinked(+1)) Sounds.play(ModRegistry.UI_ERROR);
                return true;
            }
            // empty slot with an active link clears it (toggle off)
            if (LinkedItems.active()) { LinkedItems.clear(); return true; }
        }
        switch (key) {
            case 82, 268 -> { if (!ctrl) { resetView(); return true; } }
            case 67 -> { if (!ctrl) { collectAll(); return true; } }
            case 70 -> { if (!ctrl) { fitAll(); return true; } }
            case 77 -> { toggleFullscreen(); return true; }
            case 72, 290 -> { openHelp(); return true; }
            case 258 -> {
                if (LinkedItems.active() && cycleLinked(shift ? -1 : +1)) return true;
                // Tab cycles linked nodes only while a link is active and a match exists;
                // otherwise it toggles the inventory.
                setInv(!invWant); return true;
            }
            case 265 -> { panY += 40; return true; }
            case 264 -> { panY -= 40; return true; }
            case 263 -> { panX += 40; return true; }
            case 262 -> { panX -= 40; return true; }
            // This factor is 1/1.15, so one zoom-out exactly undoes one zoom-in around the same
            // centre point.
            case 45, 333 -> { zoomAt(vx() + vw() / 2.0, vy() + vh() / 2.0, 0.8695652173913044); return true; }
            case 61, 334 -> { zoomAt(vx() + vw() / 2.0, vy() + vh() / 2.0, 1.15); return true; }
        }
        if (!ctrl) switch (key) { // WASD pan
            case 87 -> { panY += 40; return true; }
            case 83 -> { panY -= 40; return true; }
            case 65 -> { panX += 40; return true; }
            case 68 -> { panX -= 40; return true; }
        }
        if (ClientData.dev) switch (key) { // tool hotkeys
            case 49 -> { setTool(Tool.MOVE); return true; }
            case 50 -> { setTool(Tool.LINK); return true; }
            case 51 -> { setTool(Tool.EDIT); return true; }
            case 52 -> { setTool(Tool.DELETE); return true; }
            case 53 -> { setTool(Tool.AUTO); return true; }
            case 54, 73 -> { setTool(Tool.IMAGE); return true; }
            case 78 -> { addNode(); return true; }
            case 88, 261 -> {
                if (!selected.isEmpty()) { deleteSelection(); return true; }
                if (hoverNode != null) { deleteNode(hoverNode); return true; }
            }
        }
        if ((key == 257 || key == 335) && hoverNode != null) { openPopup(new NodeDetailPopup(this, hoverNode)); return true; }
        return super.method_25404(key, scan, mods);
    }

    // IN-GAME TOOLS (dev only)

    // tool clicks, branched on the active tool

    /** Toggle linking: select source, then target. Cycles are rejected. */
    private void onNodeClick(ResearchNode n) {
        if (!ClientData.dev) return;
        switch (tool) {
            case MOVE -> {
                // Ctrl-clicks return here, so they never count toward a double click.
                if (method_25441()) return;
                // clicking one of several selected nodes narrows the selection to it
                if (pressWasSelected && selected.size() > 1) { selected.clear(); selected.add(n.id); }
                long now = class_156.method_658();
                // The id is cleared after a double click so that a third quick click starts a new
                // pair instead of opening the popup again.
                if (n.id.equals(lastClickId) && now - lastClickMs < 350L) { // double click
                    lastClickId = null;
                    openPopup(new NodeDetailPopup(this, n));
                    return;
                }
                lastClickId = n.id;
                lastClickMs = now;
            }
            case LINK -> {
                if (linkFrom == null) { linkFrom = n; Sounds.play(ModRegistry.NODE_SELECT); return; }
                if (linkFrom != n) {
                    Sounds.play(ModRegistry.LINK_MAKE);
                    pushUndo();
                    // an existing link is removed; a new one is skipped if it would close a cycle
                    if (n.parents.contains(linkFrom.id)) n.parents.remove(linkFrom.id);
                    else if (!reaches(linkFrom, n)) n.parents.add(linkFrom.id);
                    // Nodes' parent lists changed, so the tree is told through touch().
                    working.touch();
                    dirty = true;
                }
                linkFrom = null;
            }
            case EDIT -> openPopup(new NodeEditPopup(this, n));
            case AUTO -> {
                if (working != null && !isDone(n)) {
                    Sounds.play(ModRegistry.NODE_POP, 1.4f, 0.6f);
                    Platform.sendToServer(new Payloads.ForceComplete(working.id, n.id));
                }
            }
            case DELETE -> { Sounds.play(ModRegistry.NODE_DELETE); deleteNode(n); }
            default -> { }
        }
    }

    private void deleteNode(ResearchNode n) {
        pushUndo();
        working.nodes.remove(n);
        // Links from the remaining nodes to the deleted id are removed, so no parent id is left
        // dangling.
        for (ResearchNode o : working.nodes) o.parents.remove(n.id);
        working.touch();
        selected.remove(n.id);
        dirty = true;
        hoverNode = null;
        Sounds.play(ModRegistry.UI_CLOSE);
    }

    private void deleteSelection() {
        if (working == null || selected.isEmpty()) return;
        pushUndo();
        working.nodes.removeIf(n -> selected.contains(n.id));
        for (ResearchNode o : working.nodes) o.parents.removeIf(selected::contains);
        working.touch();
        selected.clear();
        dirty = true;
        hoverNode = null;
        Sounds.play(ModRegistry.UI_CLOSE);
    }

    /** True if {@code target} is {@code from} itself or one of its ancestors. */
    boolean reaches(ResearchNode from, ResearchNode target) {
        Deque<ResearchNode> st = new ArrayDeque<>();
        Set<String> seen = new HashSet<>();
        // Walks upward through parents from `from`. A link from `from` to `target` would close a
        // cycle exactly when `target` is found here. The target test comes before the seen check,
        // and seen stops loops in a tree that already holds a cycle. Parent ids with no node are
        // skipped.
        st.push(from);
        while (!st.isEmpty()) {
            ResearchNode c = st.pop();
            if (c == target) return true;
            if (!seen.add(c.id)) continue;
            for (String p : c.parents) {
                ResearchNode pn = working.node(p);
                if (pn != null) st.push(pn);
            }
        }
        return false;
    }

    private void addNode() {
        if (working == null || anim != null) return;
        pushUndo();
        Sounds.play(ModRegistry.NODE_PLACE);
        int i = 1;
        String id;
        // Ids of completed nodes are also skipped, so a new node never takes over the progress of
        // a deleted one.
        do { id = "node_" + (i++); } while (working.node(id) != null || done().contains(id));
        ResearchNode n = new ResearchNode(id);
        n.title = "New node";
        int[] spot = freeSpot();
        n.x = spot[0]; n.y = spot[1];
        // give the node the tree's currency cost and reward, if the tree has a known currency
        if (working.currency != null && !working.currency.isEmpty()
                && CurrencyDefs.get(working.currency) != null) {
            if (working.curCost > 0) {
                NodeTask t = new NodeTask("currency");
                t.args.add(working.currency); t.args.add(String.valueOf(working.curCost)); t.args.add("spend");
                n.tasks.add(t);
            }
            if (working.curReward > 0)
                n.rewards.add(new Reward(Reward.Kind.CURRENCY, working.currency, String.valueOf(working.curReward)));
        }
        working.nodes.add(n);
        selected.clear(); selected.add(n.id);
        relax();
    }

    /** First spot on rings around the origin (the root) that isn't on top of an existing node. */
    private int[] freeSpot() {
        // Ring k has radius 72 + 52k and about one slot per 46 units of circumference, with at
        // least 6. For k = 0, r = 72 gives floor(452.4 / 46) = 9 slots. Slots start at angle -π/2.
        // A slot is free when it is at least 40 from every node.
        for (int k = 0; k < 40; k++) {
            double r = 72 + 52 * k;
            int ring = Math.max(6, (int) Math.floor(2 * Math.PI * r / 46.0));
            for (int i = 0; i < ring; i++) {
                double ang = -Math.PI / 2 + 2 * Math.PI * i / ring;
                int x = snap(Math.cos(ang) * r), y = snap(Math.sin(ang) * r);
                boolean free = true;
                for (ResearchNode o : working.nodes)
                    if (Math.hypot(o.x - x, o.y - y) < MIN_DIST) { free = false; break; }
                if (free) return new int[] { x, y };
            }
        }
        // After 40 full rings this fallback is returned without any overlap check.
        return new int[] { 0, -72 };
    }

    /** Keep nodes from overlapping and from crowding the origin point. */
    private void relax() {
        List<ResearchNode> ns = working.nodes;
        // At most 60 passes; the loop stops early after a pass that moved nothing. Snapping can
        // leave pairs slightly off the target spacing.
        for (int it = 0; it < 60; it++) {
            boolean changed = false;
            for (ResearchNode n : ns) {
                double d = Math.hypot(n.x, n.y);
                if (d < 41.0) {
                    // push radially out of the core
                    double ux = d == 0 ? 0 : n.x / d, uy = d == 0 ? -1 : n.y / d;
                    // Nodes closer than 41 to the origin move out to radius 44. A node exactly at
                    // the origin goes straight to (0, -44).
                    n.x = snap(ux * ROOT_DIST); n.y = snap(uy * ROOT_DIST); changed = true;
                }
            }
            for (int i = 0; i < ns.size(); i++) for (int j = i + 1; j < ns.size(); j++) {
                ResearchNode a = ns.get(i), b = ns.get(j);
                double dx = b.x - a.x, dy = b.y - a.y, d = Math.hypot(dx, dy);
                // Pairs closer than 37 are set 40 apart about their midpoint. Coincident nodes
                // separate along the x axis.
                if (d >= 37.0) continue;
                double mx = (a.x + b.x) / 2.0, my = (a.y + b.y) / 2.0;
                double ux = d == 0 ? 1 : dx / d, uy = d == 0 ? 0 : dy / d;
                a.x = snap(mx - ux * MIN_DIST / 2);
                a.y = snap(my - uy * MIN_DIST / 2);
                b.x = snap(mx + ux * MIN_DIST / 2);
                b.y = snap(my + uy * MIN_DIST / 2);
                changed = true;
            }
            if (!changed) break;
        }
        // Set even when nothing moved, since every caller has just changed the tree.
        dirty = true;
    }

    private double focusZoom = 1;

    /** Nodes search may list: only the visible ones. */
    List<ResearchNode> searchableNodes() {
        List<ResearchNode> out = new ArrayList<>();
        if (working == null) return out;
        for (ResearchNode n : working.nodes) if (nodeVisible(n)) out.add(n);
        return out;
    }

    /** Display state for a search row's state dot. */
    String stateOf(ResearchNode n) {
        if (isDone(n)) return "done";
        if (!isAvailable(n)) return "locked";
        return affordable(n) ? "ready" : "available";
    }

    // cache of favourited node ids, rebuilt when Pins.version changes or the tree switches
    private int favVersion = -1;
    private String favTree;
    private final Set<String> favSet = new HashSet<>();

    private void openSearch() {
        if (working == null || anim != null) return;
        Sounds.play(ModRegistry.UI_CLICK);
        openPopup(new SearchPopup(this));
    }

    boolean isFav(ResearchNode n) {
        if (working == null) return false;
        // The cache is rebuilt when Pins.version moves or another tree is shown. Toggling through
        // Pins is expected to change that version.
        if (favVersion != Pins.version || !working.id.equals(favTree)) {
            favVersion = Pins.version; favTree = working.id; favSet.clear();
            for (ResearchNode o : working.nodes) if (Pins.has(working.id, o.id)) favSet.add(o.id);
        }
        return favSet.contains(n.id);
    }

    void toggleFav(ResearchNode n) {
        if (working == null || n == null) return;
        boolean on = Pins.toggle(working.id, n.id);
        Sounds.play(on ? ModRegistry.NODE_SELECT : ModRegistry.UI_CLOSE, on ? 1.3f : 0.9f, 0.7f);
    }

    /** Glide the camera to centre this node and flash it. */
    void focusNode(ResearchNode n) {
        if (working == null || n == null) return;
        focusId = n.id;
        // Focusing never zooms out, and it zooms in to at least 0.85.
        focusZoom = Math.max(zoom, 0.85);
        flashId = n.id; flashStart = class_156.method_658();
        camReturn = false;
    }

    private void tickFocus(double dt) {
        // one-shot: restart linked-item cycling from the first match
        if (linkedCycle && anim == null && LinkedItems.active()) {
            // The flag is cleared before cycling, so this runs once per request.
            linkedCycle = false;
            LinkedItems.index = -1;
            cycleLinked(+1);
        }
        // apply a focus request parked by LinkedItems once this tree is shown
        if (LinkedItems.focusTree != null && anim == null && working != null
                && working.id.equals(LinkedItems.focusTree)) {
            ResearchNode ln = working.node(LinkedItems.focusNode);
            LinkedItems.focusNode = null;
            LinkedItems.focusTree = null;
            if (ln != null) focusNode(ln);
        }
        if (focusId == null) return;
        ResearchNode n = (working == null) ? null : working.node(focusId);
        // only glide while no reveal animation runs
        if (n == null || anim != null) { focusId = null; return; }
        // Exponential easing that does not depend on frame rate. At dt = 1/60, kk ≈ 0.125, so
        // about 12.5% of the remaining gap closes each frame.
        double kk = 1 - Math.exp(-dt * 8);
        zoom += (focusZoom - zoom) * kk;
        // A pan of -x·zoom puts the node at the viewport centre. The target is recomputed each
        // frame because zoom is still easing.
        double tx = -n.x * zoom;
        double ty = -n.y * zoom;
        panX += (tx - panX) * kk;
        panY += (ty - panY) * kk;
        // The glide ends within 0.6 of the pan target and 0.01 of the zoom target, so it does not
        // creep forever.
        if (Math.abs(tx - panX) < 0.6 && Math.abs(ty - panY) < 0.6 && Math.abs(focusZoom - zoom) < 0.01)
            focusId = null;
    }

    // the pinned node wins over the hovered one
    private ResearchNode favTarget() {
        if (working == null) return null;
        ResearchNode n = pinnedId != null ? working.node(pinnedId) : null;
        return n != null ? n : hoverNode;
    }

    // -- Clipboard, undo/redo, save ----------------------------------------

    private void copySelection() {
        if (working == null || selected.isEmpty()) return;
        CLIP.clear();
        for (ResearchNode n : working.nodes) if (selected.contains(n.id)) CLIP.add(n.toTag());
    }

    /** Ctrl+V under the cursor. Plain paste is disconnected; shift+ctrl+V wires each pasted root
     *  to the node it was copied from. */
    private void pasteAtCursor(boolean asChild) {
        // With the mouse outside the viewport, the paste lands at the world point under the view
        // centre.
        double wx = inViewport(lastMx, lastMy) ? (lastMx - cx()) / zoom : -panX / zoom;
        double wy = inViewport(lastMx, lastMy) ? (lastMy - cy()) / zoom : -panY / zoom;
        paste(wx, wy, false, asChild);
    }

    /**
     * Duplicating overwrites the shared clipboard with the current selection.
     */
    private void duplicateSelection() { copySelection(); paste(0, 0, true, false); }

    /**
     * Instantiate the clipboard. Ids get a fresh numeric suffix, from _2 up, until unique.
     * Internal links resolve; external ones drop. Roots are disconnected unless {@code asChild},
     * in which case they link to the node they were copied from.
     */
    private void paste(double wx, double wy, boolean offsetMode, boolean asChild) {
        if (CLIP.isEmpty() || working == null) return;
        pushUndo();
        // The clipboard centroid is the anchor. Pasted nodes keep their offsets from it around
        // (wx, wy).
        double cx0 = 0, cy0 = 0;
        for (class_2487 t : CLIP) { cx0 += t.method_10550("x"); cy0 += t.method_10550("y"); }
        cx0 /= CLIP.size(); cy0 /= CLIP.size();
        Map<String, String> map = new HashMap<>(), origin = new HashMap<>();
        Set<String> reserved = new HashSet<>(); // handed out this paste; not in working.nodes yet
        List<ResearchNode> created = new ArrayList<>();
        for (class_2487 t : CLIP) {
            ResearchNode n = ResearchNode.fromTag(t);
            // A trailing _number is stripped first. Copying "a_3" tries a_2, a_3 and so on, rather
            // than a_3_2.
            String base = n.id.replaceAll("_\\d+$", "");
            int i = 2;
            // Reserved ids stop two clipboard entries from getting the same new id in one paste.
            // Ids of completed nodes are skipped too.
            while (working.node(base + "_" + i) != null || reserved.contains(base + "_" + i)
                    || done().contains(base + "_" + i)) i++;
            String old = n.id; n.id = base + "_" + i;
            reserved.add(n.id); map.put(old, n.id); origin.put(n.id, old); created.add(n);
        }
        selected.clear();
        for (ResearchNode n : created) {
            List<String> ps = new ArrayList<>();
            // Parents are remapped through old→new ids, so links inside the clipboard point at the
            // copies.
            for (String p : n.parents) if (map.containsKey(p)) ps.add(map.get(p));
            if (asChild && ps.isEmpty()) { // wire a root to the node it was copied from
                String src = origin.get(n.id);
                // The source may have been deleted since copying; the root then stays unlinked.
                if (src != null && working.node(src) != null) ps.add(src);
            }
            n.parents = ps; // links to nodes outside the clipboard are dropped
            // Offset mode (duplicate) ignores wx/wy and shifts each copy by 28 from its own spot.
            n.x = offsetMode ? n.x + 28 : snap(wx + (n.x - cx0));
            n.y = offsetMode ? n.y + 28 : snap(wy + (n.y - cy0));
            working.nodes.add(n); selected.add(n.id);
        }
        relax();
    }

    private void undo() {
        // The current tree goes onto the opposite stack before it is replaced. The rebuilt tree
        // has new node objects, so linkFrom and hoverNode, which point at old objects, are cleared
        // and the selection is pruned to ids that still exist.
        class_2487 t = undo.poll(); if (t == null || working == null) return;
        redo.push(working.toTag());
        working = ResearchTree.fromTag(t); dirty = true; linkFrom = null; hoverNode = null;
        selected.removeIf(id -> working.node(id) == null);
    }

    private void redo() {
        class_2487 t = redo.poll(); if (t == null || working == null) return;
        undo.push(working.toTag());
        working = ResearchTree.fromTag(t); dirty = true; linkFrom = null; hoverNode = null;
        selected.removeIf(id -> working.node(id) == null);
    }

    private void saveTree() {
        if (working == null || !dirty) return;
        // dirty is cleared as soon as the tree is sent, without waiting for the server.
        Chunked.toServer(Chunked.K_SAVE_TREE, working.toTag());
        dirty = false;
    }
}
