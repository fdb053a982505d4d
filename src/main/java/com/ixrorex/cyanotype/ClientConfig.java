/*
 * Holds the client options as static records that add themselves, in declaration order, to one
 * list while the class initializes, and sends every read and write through a single
 * platform-supplied Backend. Callers read values through get or the int accessors such as holdMs.
 * Each of these reads the backend once and returns the declared default when no backend is
 * installed or when it throws IllegalStateException; otherwise it returns what the backend
 * reports. Writes go through set and the int setters, are dropped under the same two conditions,
 * and int values are clamped to the option's range before they reach the backend.
 */
package com.ixrorex.cyanotype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cyanotype's client-only configuration, grouped by category.
 *
 * Every option registers itself in {@link #all()} when declared below; the
 * platform reads and writes each entry through the {@link Backend} it hands
 * over in {@link #install(Backend)}.
 *
 * Every option has a group ({@code appearance}/{@code gameplay}/{@code sound}),
 * the key, a default, an int range for the int options and a comment.
 */
public final class ClientConfig {

    /** A boolean option: {@code [group] key = default}. */
    public static final class Bool {
        /**
         * Category name that, together with key, identifies the option; this class only stores it
         * in the record it hands to the backend.
         */
        public final String group;
        public final String key;
        /**
         * Value that get returns whenever no backend is installed or the backend throws
         * IllegalStateException.
         */
        public final boolean def;
        public final String comment;

        /**
         * Package-private, so records are built from this package; the bool helper is what also
         * adds each one to the list returned by all().
         */
        Bool(String group, String key, boolean def, String comment) {
            this.group = group;
            this.key = key;
            this.def = def;
            this.comment = comment;
        }
    }

    /** An int option: {@code [group] key = default}, clamped to [min, max] when set. */
    public static final class Int {
        public final String group;
        public final String key;
        public final int def;
        /**
         * Bounds applied by setInt; the clamp expression assumes min <= max, which holds for every
         * Int declared below.
         */
        public final int min;
        public final int max;
        public final String comment;

        /**
         * Stores the bounds as given; nothing here checks that def lies inside [min, max], so each
         * declaration keeps its default in range, for example 900 within 100..3000.
         */
        Int(String group, String key, int def, int min, int max, String comment) {
            this.group = group;
            this.key = key;
            this.def = def;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }
    }

    /**
     * The platform storage behind the options. Until one is installed, or
     * while it throws {@link IllegalStateException}, reads fall back to the
     * option's default and writes are dropped.
     */
    public interface Backend {
        /**
         * Receives the whole option record, so an implementation has group, key and default at
         * hand; an IllegalStateException thrown here is caught in get and turned into the default.
         */
        boolean getBool(Bool option);

        void setBool(Bool option, boolean value);

        /**
         * The value returned here reaches callers unchanged, because getInt does not clamp on
         * read; only setInt clamps, on write.
         */
        int getInt(Int option);

        /**
         * Called from setInt only, with a value already clamped to [min, max].
         */
        void setInt(Int option, int value);
    }

    /**
     * Must stay declared before the option fields: static initializers run top to bottom, and the
     * bool and integer calls in those fields add to this list, which would still be null if it
     * were declared later.
     */
    private static final List<Object> ALL = new ArrayList<>();
    /**
     * Volatile so that a backend installed on one thread is seen by readers on other threads.
     */
    private static volatile Backend backend;

    /** Every option, in declaration order. */
    public static List<Object> all() {
        // Wraps the live list in a read-only view, so callers cannot add or remove options; the
        // entries are Bool and Int records, which callers tell apart by type.
        return Collections.unmodifiableList(ALL);
    }

    /** Hands the platform's storage to the options. */
    public static void install(Backend b) {
        // Replaces any earlier backend; passing null puts every read back on defaults and makes
        // every write a no-op.
        backend = b;
    }

    /**
     * Builds the record and appends it to ALL, which fixes the order all() reports; called only
     * from the static field initializers below.
     */
    private static Bool bool(String group, String key, boolean def, String comment) {
        Bool b = new Bool(group, key, def, comment);
        ALL.add(b);
        return b;
    }

    /**
     * Int counterpart of bool; min and max are stored as given and applied only later, by setInt.
     */
    private static Int integer(String group, String key, int def, int min, int max, String comment) {
        Int i = new Int(group, key, def, min, max, comment);
        ALL.add(i);
        return i;
    }

    // ---- Appearance -------------------------------------------------------
    public static final ClientConfig.Bool OPEN_FULLSCREEN = bool("appearance", "open_fullscreen", true,
            "Open the machine GUI in full screen.");
    public static final ClientConfig.Bool HOVER_PANEL = bool("appearance", "hover_panel", true,
            "Show the side panel with the node details while hovering a node.");
    public static final ClientConfig.Bool REDUCE_MOTION = bool("appearance", "reduce_motion", false,
            "Disable the shake / grow / bounce animations of nodes.");
    public static final ClientConfig.Bool REVEAL_ANIM = bool("appearance", "reveal_animation", true,
            "Play the nodes / lines appear and fold animation when the machine opens or the tree item is placed / removed.");
    public static final ClientConfig.Bool AMBIENT_FX = bool("appearance", "ambient_effects", true,
            "Ambient effects of the GUI: floating particles, scan lines, running lights on the frame.");
    /**
     * get returns this flag on its own; nothing in this class combines it with AMBIENT_FX.
     */
    public static final ClientConfig.Bool PARTICLES = bool("appearance", "particles", true,
            "Floating dust particles in the tree viewport (needs ambient effects).");
    public static final ClientConfig.Bool SCAN_LINE = bool("appearance", "scan_line", true,
            "Faint scan line sweeping the tree viewport (needs ambient effects).");
    public static final ClientConfig.Bool FRAME_LIGHTS = bool("appearance", "frame_lights", true,
            "Running light and blinking LEDs on the frame (needs ambient effects).");
    public static final ClientConfig.Bool HALOS = bool("appearance", "node_halos", true,
            "Soft glows behind ready / done nodes (needs ambient effects).");
    public static final ClientConfig.Bool PULSES = bool("appearance", "connection_pulses", true,
            "Neon pulses travelling along the connections.");
    public static final ClientConfig.Bool GRID = bool("appearance", "grid", true,
            "Dotted grid in the tree viewport.");
    public static final ClientConfig.Bool DIFF_MARKS = bool("appearance", "difficulty_marks", true,
            "Small difficulty icons (bee, slime, skull, demon) at the top-left of the nodes that only exist on some world difficulties.");
    public static final ClientConfig.Bool SPARKS_CODEX = bool("appearance", "sparks_codex_button", true,
            "Small sparks on the Codex button when something unlocks.");
    public static final ClientConfig.Bool SPARKS_TREE = bool("appearance", "sparks_tree_center", true,
            "Small confetti-like sparks at the centre of the tree (where the nodes start) when something unlocks.");
    public static final ClientConfig.Bool PORTALS = bool("appearance", "portal_effect", true,
            "Small rotating portal ring on nodes that depend on (or exclude) a node of ANOTHER tree, since no line can reach it.");
    /* Off by default: the blurred world behind the machine is heavy on the GPU
       on weak computers. */
    public static final ClientConfig.Bool BLUR_BG = bool("appearance", "blur_background", false,
            "Vanilla blurred background behind the machine GUI. Heavy on the GPU on weak PCs: turn it off there.");

    // ---- Gameplay ---------------------------------------------------------
    public static final ClientConfig.Bool GAMIFY = bool("gameplay", "progress_hud", true,
            "Progress HUD: lab level, XP and the combo counter (cosmetic only).");
    /**
     * The default of 900 lies inside 100..3000; setHoldMs(5000) stores 3000 and setHoldMs(50)
     * stores 100.
     */
    public static final ClientConfig.Int HOLD_MS = integer("gameplay", "hold_ms", 900, 100, 3000,
            "How long (ms) you hold the mouse button to complete a node.");
    public static final ClientConfig.Bool TOASTS = bool("gameplay", "toasts", true,
            "Show the pop-up notifications (toasts) sent by the mod. The recent-activity log in the Codex still records them.");
    public static final ClientConfig.Bool AUTO_CODEX = bool("gameplay", "auto_open_codex", true,
            "Quest Book mode: open the Codex automatically when the machine has no tree open.");
    public static final ClientConfig.Bool EMI_RELOAD = bool("gameplay", "emi_auto_reload", true,
            "Reload EMI once, after the machine GUI is closed, when researching changes which recipes are hidden. Turn it off if the reload is too slow in a big pack (EMI then updates on its next reload).");
    public static final ClientConfig.Bool PAUSE_GAME = bool("gameplay", "pause_in_singleplayer", false,
            "Single player only: pause the game while the machine screen is open (like the vanilla pause menu). Off by default: the machine and the world keep running.");
    public static final ClientConfig.Bool EMI_LIVE = bool("gameplay", "emi_live_update", true,
            "EMI: update the recipes live (no reload) when researching changes what is hidden. If EMI cannot be updated this way it falls back to the reload above.");
    /**
     * The range starts at 0 so the off value survives clamping; a request of -10 is stored as 0
     * and one of 300 as 260.
     */
    public static final ClientConfig.Int FPS_LIMIT = integer("gameplay", "screen_fps_limit", 0, 0, 260,
            "Frame rate limit while the machine screen is open (0 = off, uses the game limit). Only lowers the limit; the previous value comes back when the screen closes.");
    public static final ClientConfig.Int PANEL_SCALE = integer("gameplay", "side_panel_scale", 100, 50, 150,
            "Size of the node side panel and everything inside it, in percent (the panel also adapts to the window).");
    public static final ClientConfig.Bool FAST_FRAMES = bool("gameplay", "fast_frames", true,
            "Draw the big frames (machine frame, viewport, popups) in one draw call instead of thousands of tiles. Turn it off only if a frame looks wrong.");
    public static final ClientConfig.Int PANEL_EXTRA = integer("gameplay", "side_panel_extra_width", 0, 0, 1200,
            "Extra width (in pixels) of the node side panel, set by dragging the arrow on its left edge. The text inside keeps its size.");
    public static final ClientConfig.Bool SHOW_ENERGY = bool("gameplay", "show_energy", true,
            "Show the stored energy (FE) gauge in the Codex and beside the lab level.");
    public static final ClientConfig.Bool SHOW_FLUID = bool("gameplay", "show_fluid", true,
            "Show the fluid buffer gauge in the Codex and beside the lab level.");
    public static final ClientConfig.Bool SHOW_SOURCES = bool("gameplay", "show_sources", true,
            "Show the other machine resources (mana, SU, ...) in the Codex and beside the lab level.");
    public static final ClientConfig.Bool SHOW_CURRENCY = bool("gameplay", "show_currencies", true,
            "Show your virtual currencies in the Codex and beside the lab level.");
    public static final ClientConfig.Bool TREE_IMAGES = bool("gameplay", "tree_images", true,
            "Draw the pictures and the background that trees can have (they are downloaded from the server the first time). Turn it off to save memory or bandwidth.");
    public static final ClientConfig.Bool SHADER_BG = bool("gameplay", "shader_backgrounds", true,
            "Allow the GLSL shader backgrounds a tree can choose (nebula, plasma, warp). Off = a simple procedural effect instead; useful on weak GPUs or if a driver misbehaves.");
    public static final ClientConfig.Bool AUTOSAVE_TREE = bool("gameplay", "autosave_tree", false,
            "Dev mode: saves the tree you are editing 30 seconds after the first unsaved change (like pressing Ctrl+S). Off by default: a half-finished edit is not written to the server unless you ask.");
    public static final ClientConfig.Bool HIDE_FOREIGN_BUTTONS = bool("gameplay", "hide_foreign_buttons", true,
            "Remove the buttons other mods add to every container screen (sort, move, settings...) from the machine screen. Only the machine's own buttons stay.");
    public static final ClientConfig.Bool SOCKET_AUTO_INV = bool("gameplay", "socket_auto_inventory", true,
            "Open the inventory bar automatically when you click a node that asks for an item (socket node), and close it when you click elsewhere.");

    // ---- Sound ------------------------------------------------------------
    public static final ClientConfig.Bool MACHINE_SOUND = bool("sound", "machine_sound", true,
            "Ambient sound of the machine.");
    public static final ClientConfig.Bool UI_SOUNDS = bool("sound", "ui_sounds", true,
            "Sounds of the machine GUI (clicks, popups, nodes).");

    /**
     * Private constructor: the class only holds static options and accessors and is never
     * instantiated.
     */
    private ClientConfig() {}

    public static boolean get(ClientConfig.Bool option) {
        // Reads the volatile field once, so the null check and the call use the same instance even
        // if install runs in between.
        Backend b = backend;
        if (b == null) return option.def;
        // Only IllegalStateException is turned into the default; any other exception from the
        // backend propagates to the caller.
        try {
            return b.getBool(option);
        } catch (IllegalStateException e) {
            return option.def; // config not loaded yet
        }
    }

    /**
     * Private, so int options are read only through the named accessors such as holdMs and
     * panelScale; it falls back to the default on the same two conditions as get.
     */
    private static int getInt(ClientConfig.Int option) {
        Backend b = backend;
        if (b == null) return option.def;
        try {
            return b.getInt(option);
        } catch (IllegalStateException e) {
            return option.def;
        }
    }

    /**
     * Dropped without a backend, so a later read still returns the default instead of the
     * requested value.
     */
    private static void setInt(ClientConfig.Int option, int value) {
        Backend b = backend;
        if (b == null) return;
        try {
            // Clamps before writing: for PANEL_SCALE (50..150), 200 becomes min(150, 200) = 150
            // and then max(50, 150) = 150, while 10 becomes max(50, 10) = 50.
            b.setInt(option, Math.max(option.min, Math.min(option.max, value)));
        } catch (IllegalStateException ignored) {
            // No config yet: the next read falls back to the default.
        }
    }

    /**
     * Boolean writes need no clamping; with no backend or an IllegalStateException the value is
     * discarded, so a later get still returns the default.
     */
    public static void set(ClientConfig.Bool option, boolean value) {
        Backend b = backend;
        if (b == null) return;
        try {
            b.setBool(option, value);
        } catch (IllegalStateException ignored) {
            // No config yet: the next read falls back to the default.
        }
    }

    /** Hold time (ms) to complete a node. */
    public static int holdMs() {
        // Returns whatever the backend holds, or 900 when there is no backend or it is not ready.
        return getInt(HOLD_MS);
    }

    /** Sets the hold time (ms) to complete a node, clamped to the option's range. */
    public static void setHoldMs(int ms) {
        // Out-of-range input is clamped to 100..3000 rather than rejected.
        setInt(HOLD_MS, ms);
    }

    /** Side panel scale in percent. */
    public static int panelScale() {
        return getInt(PANEL_SCALE);
    }

    /** Sets the side panel scale, clamped to the option's range. */
    public static void setPanelScale(int pct) {
        // Clamped to 50..150, so 160 is stored as 150.
        setInt(PANEL_SCALE, pct);
    }

    /** Extra width (px) of the side panel, set by dragging its left edge. */
    public static int panelExtra() {
        return getInt(PANEL_EXTRA);
    }

    /**
     * Clamped to 0..1200, so a drag that computes a negative width stores 0 and one of 1500 stores
     * 1200.
     */
    public static void setPanelExtra(int px) {
        setInt(PANEL_EXTRA, px);
    }

    /** Screen frame-rate cap while the machine is open (0 = off). */
    public static int fpsLimit() {
        // 0 is both the default and the lowest stored value, and it stands for no screen-specific
        // limit.
        return getInt(FPS_LIMIT);
    }

    /**
     * Values above 260 are stored as 260, and negative ones as 0, the off value.
     */
    public static void setFpsLimit(int fps) {
        setInt(FPS_LIMIT, fps);
    }

}
