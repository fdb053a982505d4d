/*
 * Registers the mod's sound events, the research station and barrier gate blocks with their items
 * and block entity types, the research menu type and a creative tab. Each one goes through
 * Platform.register with a registry, a path name and a factory, and the returned suppliers are
 * kept as public constants. Static fields initialise in textual order, so every registration call
 * runs once, when the class first initialises. init() is the hook that triggers this and also
 * pulls in the blueprint items. A factory that needs another entry calls that entry's supplier, so
 * blocks are declared before the items and block entity types built on them.
 */
package com.ixrorex.cyanotype.registry;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.block.BarrierGateBE;
import com.ixrorex.cyanotype.block.BarrierGateBlock;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.block.ResearchStationBlock;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.platform.Platform;

import java.util.function.Supplier;

import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_3414;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Loader-neutral registration through {@link Platform}.
 */
public final class ModRegistry {
    private ModRegistry() {}

    // ---- sounds ----
    private static Supplier<class_3414> snd(String n) {
        // The registry path and the sound's own id are both built from n, so they always match;
        // snd("ui_click") registers ui_click with the id Cyanotype.id("ui_click").
        return Platform.register(class_7923.field_41172, n,
            () -> class_3414.method_47908(Cyanotype.id(n)));
    }
    /**
     * Each sound constant is created by snd during class initialisation, in declaration order, and
     * whatever plays it reads it through get().
     */
    public static final Supplier<class_3414> UI_CLICK = snd("ui_click");
    public static final Supplier<class_3414> UI_OPEN = snd("ui_open");
    public static final Supplier<class_3414> UI_CLOSE = snd("ui_close");
    public static final Supplier<class_3414> UI_ERROR = snd("ui_error");
    public static final Supplier<class_3414> NODE_POP = snd("node_pop");
    public static final Supplier<class_3414> SOCKET_FIT = snd("socket_fit");
    public static final Supplier<class_3414> NODE_UNPOP = snd("node_unpop");
    public static final Supplier<class_3414> RESEARCH_DONE = snd("research_done");
    public static final Supplier<class_3414> TREE_CREATE = snd("tree_create");
    public static final Supplier<class_3414> MACHINE = snd("machine");
    public static final Supplier<class_3414> SKIN_APPLY = snd("skin_apply");
    public static final Supplier<class_3414> CODEX_TICK = snd("codex_tick");
    public static final Supplier<class_3414> TREE_COMPLETE = snd("tree_complete");
    public static final Supplier<class_3414> CODEX_COMPLETE = snd("codex_complete");
    public static final Supplier<class_3414> HOLD_TICK = snd("hold_tick");
    public static final Supplier<class_3414> UI_HOVER = snd("ui_hover");
    public static final Supplier<class_3414> UI_TOGGLE_ON = snd("ui_toggle_on");
    public static final Supplier<class_3414> UI_TOGGLE_OFF = snd("ui_toggle_off");
    public static final Supplier<class_3414> UI_CONFIRM = snd("ui_confirm");
    public static final Supplier<class_3414> UI_TAB = snd("ui_tab");
    public static final Supplier<class_3414> UI_SCROLL = snd("ui_scroll");
    public static final Supplier<class_3414> UI_TYPE = snd("ui_type");
    public static final Supplier<class_3414> NODE_READY = snd("node_ready");
    public static final Supplier<class_3414> NODE_SELECT = snd("node_select");
    public static final Supplier<class_3414> NODE_PLACE = snd("node_place");
    public static final Supplier<class_3414> NODE_DELETE = snd("node_delete");
    public static final Supplier<class_3414> LINK_MAKE = snd("link_make");
    public static final Supplier<class_3414> TOOL_SWITCH = snd("tool_switch");
    public static final Supplier<class_3414> COMBO = snd("combo");
    public static final Supplier<class_3414> LEVEL_UP = snd("level_up");
    public static final Supplier<class_3414> XP_GAIN = snd("xp_gain");
    public static final Supplier<class_3414> REWARD_CLAIM = snd("reward_claim");
    public static final Supplier<class_3414> CHARGE = snd("charge");
    public static final Supplier<class_3414> LOCK_DENY = snd("lock_deny");
    public static final Supplier<class_3414> TREE_REVEAL = snd("tree_reveal");
    public static final Supplier<class_3414> POPUP_OPEN = snd("popup_open");
    public static final Supplier<class_3414> POPUP_CLOSE = snd("popup_close");
    public static final Supplier<class_3414> PANEL_SLIDE = snd("panel_slide");
    public static final Supplier<class_3414> CHOICE_PICK = snd("choice_pick");
    public static final Supplier<class_3414> WAVE_TICK = snd("wave_tick");
    public static final Supplier<class_3414> MACHINE_OPEN = snd("machine_open");
    public static final Supplier<class_3414> MACHINE_CLOSE = snd("machine_close");

    // ---- research station ----
    public static final Supplier<ResearchStationBlock> STATION_BLOCK =
        Platform.register(class_7923.field_41175, "research_station", () -> new ResearchStationBlock(
            class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005).method_9629(3.5f, 6f).method_9626(class_2498.field_11533).method_22488()));
    /**
     * The station block gets hardness 3.5 and resistance 6. Its item calls STATION_BLOCK.get()
     * inside the factory, not when the field is set, so the block registration must have produced
     * a value by the time that factory runs. Stacks of it are limited to one.
     */
    public static final Supplier<class_1747> STATION_ITEM =
        Platform.register(class_7923.field_41178, "research_station",
            () -> new class_1747(STATION_BLOCK.get(), new class_1792.class_1793().method_7889(1)));
    /**
     * The name research_station is reused for the block, item, block entity and menu, which works
     * because each registry keeps its own set of names. The type accepts only the station block.
     */
    public static final Supplier<class_2591<ResearchStationBE>> STATION_BE =
        Platform.register(class_7923.field_41181, "research_station",
            () -> Platform.blockEntityType(ResearchStationBE::new, STATION_BLOCK.get()));

    // ---- barrier gate (unbreakable; block + item + block entity) ----
    public static final Supplier<BarrierGateBlock> BARRIER_BLOCK =
        Platform.register(class_7923.field_41175, "barrier_gate", () -> new BarrierGateBlock(
            class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16026).method_9629(-1f, 3_600_000f).method_42327()
                .method_22488().method_26245((s, l, p) -> false).method_26243((s, l, p) -> false)
                .method_26235((s, l, p, e) -> false).method_9626(class_2498.field_11537)
                .method_50012(class_3619.field_15972)));
    /**
     * The gate block has hardness -1 (unbreakable) and resistance 3,600,000, drops nothing, and
     * returns false from its three position predicates and its spawn predicate. Unlike the station
     * item, this item keeps the default stack size.
     */
    public static final Supplier<class_1747> BARRIER_ITEM =
        Platform.register(class_7923.field_41178, "barrier_gate",
            () -> new class_1747(BARRIER_BLOCK.get(), new class_1792.class_1793()));
    /**
     * Built like STATION_BE and tied to the single barrier gate block.
     */
    public static final Supplier<class_2591<BarrierGateBE>> BARRIER_BE =
        Platform.register(class_7923.field_41181, "barrier_gate",
            () -> Platform.blockEntityType(BarrierGateBE::new, BARRIER_BLOCK.get()));

    // ---- menu + creative tab ----
    public static final Supplier<class_3917<ResearchMenu>> STATION_MENU =
        Platform.register(class_7923.field_41187, "research_station",
            () -> Platform.menuType(ResearchMenu::new));

    /**
     * The tab takes its title from a translation key and builds a new station stack for its icon
     * on every call. Its entries are listed by the lambda below each time the tab's contents are
     * built.
     */
    public static final Supplier<class_1761> TAB = Platform.register(
        class_7923.field_44687, "main", () -> Platform.creativeTabBuilder()
            .method_47321(class_2561.method_43471("itemGroup.cyanotype"))
            .method_47320(() -> new class_1799(STATION_ITEM.get()))
            .method_47317((p, out) -> {
                // The station comes first, then the barrier gate, then all blueprints.
                out.method_45421(STATION_ITEM.get());
                out.method_45421(BARRIER_ITEM.get());
                // all() resolves the blueprint suppliers again on each rebuild, in IDS order.
                Blueprints.all().forEach(out::method_45421);
            }).method_47324());

    /**
     * Calling this forces ModRegistry to initialise, which runs every registration above.
     */
    public static void init() {
        // Blueprints.init() has an empty body; the call only makes Blueprints initialise and run
        // its static registration loop.
        Blueprints.init(); // force blueprint item registration
    }
}
