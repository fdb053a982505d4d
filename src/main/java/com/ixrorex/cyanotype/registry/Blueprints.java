/*
 * Registers one stack-size-1 blueprint item per entry of IDS, under the id plus "_blueprint", and
 * keeps their suppliers in ITEMS in IDS order. all() resolves those suppliers into a fresh list,
 * which the creative tab uses. Calling init() makes the class initialise, which runs the
 * registration loop.
 */
package com.ixrorex.cyanotype.registry;

import com.ixrorex.cyanotype.platform.Platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

/** The 30 blueprint items, one per id in IDS. */
public final class Blueprints {
    public static final List<String> IDS = List.of(
        "electrical","engineer","factory","dungeon","rotational_force",
        "mining","farming","alchemy","magic","combat","defense","exploration",
        "logistics","fluid","steam","smelting","storage","automation","aviation",
        "nether","end","redstone","enchanting","building","trading","cooking",
        "forestry","fishing","space","research");

    /**
     * LinkedHashMap keeps insertion order, so ITEMS, all() and anything built from them list
     * blueprints in IDS order.
     */
    public static final Map<String, Supplier<class_1792>> ITEMS = new LinkedHashMap<>();
    static {
        for (var id : IDS) {
            // The registry name is the id plus a suffix, so "mining" becomes mining_blueprint; the
            // factory sets a maximum stack size of 1.
            ITEMS.put(id, Platform.register(class_7923.field_41178, id + "_blueprint",
                () -> new BlueprintItem(new class_1792.class_1793().method_7889(1))));
        }
    }
    private Blueprints() {}
    /**
     * Calls get() on every supplier each time, so it returns a new list and relies on each
     * registration already having a value.
     */
    public static List<class_1792> all() {
        List<class_1792> l = new ArrayList<>();
        for (var i : ITEMS.values()) l.add(i.get());
        return l;
    }
    /**
     * Empty on purpose: calling it is enough to initialise the class and run the static block
     * above.
     */
    public static void init() {}

    private static final class BlueprintItem extends class_1792 {
        BlueprintItem(class_1792.class_1793 p) { super(p); }
        @Override
        public void method_7851(class_1799 s, class_1792.class_9635 ctx, List<class_2561> lines,
                                class_1836 f) {
            // Every blueprint shows the same single translated tooltip line, whatever the stack;
            // only the formatting applied to the text is fixed here.
            lines.add(class_2561.method_43471("item.cyanotype.blueprint.tooltip")
                .method_27692(class_124.field_1080));
        }
    }
}
