/*
 * Provides static client hooks for the portable machine. `onKey` handles raw key presses while no
 * screen is open, and `onScreenKey` handles keys inside screens. `onInit`, `onRenderPre` and
 * `onRenderPost` add, update and draw a button beside the screen type class_490. Every path that
 * opens the machine first checks `ClientData.portableMachine`, then sends an `OpenPortable`
 * payload to the server. The button is a single static field, shared by the three screen hooks and
 * replaced on every screen init.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.mixin.AbstractContainerScreenAccessor;
import com.ixrorex.cyanotype.mixin.ScreenAccessor;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.ClientPlatform;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_746;
import net.minecraft.class_7919;
import org.lwjgl.glfw.GLFW;

/** The open-portable hotkey, the item-link hotkey, and the vanilla-inventory button. */
public final class Keys {
    private static final String CATEGORY = "key.categories.cyanotype";

    private Keys() {}

    /**
     * Registered with key code -1, so it starts unbound.
     */
    public static final class_304 OPEN_PORTABLE = ClientPlatform.keyMapping("key.cyanotype.open_portable",
        false, class_3675.class_307.field_1668, -1, CATEGORY);

    /** Links the hovered slot's item; bound to Y by default. */
    public static final class_304 LINK_ITEM = ClientPlatform.keyMapping("key.cyanotype.link_item",
        true, class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, CATEGORY);

    /**
     * Replaced on each screen init, and null when the last initialized screen was not class_490.
     */
    private static class_4185 button;

    private static void openPortable() {
        if (!ClientData.portableMachine) return;
        Platform.sendToServer(new Payloads.OpenPortable());
    }

    public static void onKey(int key, int scanCode, int action) {
        class_310 mc = class_310.method_1551();
        // Acts only when a player exists, no screen is open, and the action is an initial press,
        // not a repeat or release.
        if (mc.field_1724 == null || mc.field_1755 != null || action != GLFW.GLFW_PRESS) return;
        if (OPEN_PORTABLE.method_1417(key, scanCode)) openPortable();
    }

    /** Forwards dev keys to the research screen; true when consumed. */
    public static boolean onEditKey(class_437 screen, int key, int scanCode, int modifiers) {
        // Returns false for any screen other than `ResearchScreen`.
        return screen instanceof ResearchScreen rs && rs.devKey(key, scanCode, modifiers);
    }

    /**
     * Screen hotkeys:
     * - the open-portable key in the player inventory opens the portable machine.
     * - the link key over a filled slot of a container screen queues that item as pending link
     *   and opens the portable machine.
     */
    public static boolean onScreenKey(class_437 screen, int key, int scanCode) {
        // Consumed only on the class_490 screen; elsewhere this key falls through to the link-key
        // check.
        if (OPEN_PORTABLE.method_1417(key, scanCode) && screen instanceof class_490) {
            openPortable();
            return true;
        }
        if (!LINK_ITEM.method_1417(key, scanCode)) return false;
        // `ResearchScreen` is excluded. An empty or missing hovered slot returns false, so the key
        // passes on to other handlers.
        if (screen instanceof class_465<?> scr && !(scr instanceof ResearchScreen)) {
            class_1735 slot = ((AbstractContainerScreenAccessor) scr).cyanotype$hoveredSlot();
            if (slot == null || !slot.method_7681()) return false;
            if (!ClientData.portableMachine) {
                class_746 p = class_310.method_1551().field_1724;
                if (p != null) p.method_7353(class_2561.method_43471("gui.cyanotype.link_needs_portable"), true);
                // Without the portable machine, the player gets a message and the key is not
                // consumed.
                return false;
            }
            // The pending link is stored before the open request, so it is already in place when
            // the portable screen arrives.
            LinkedItems.setPending(slot.method_7677());
            Platform.sendToServer(new Payloads.OpenPortable());
            return true;
        }
        return false;
    }

    private static int left(class_490 s) {
        // Returns the x just past the container's right edge (leftPos + imageWidth), so the button
        // sits 4 px beside the panel.
        AbstractContainerScreenAccessor a = (AbstractContainerScreenAccessor) s;
        return a.cyanotype$leftPos() + a.cyanotype$imageWidth();
    }

    private static int top(class_490 s) {
        return ((AbstractContainerScreenAccessor) s).cyanotype$topPos();
    }

    public static void onInit(class_437 screen) {
        if (screen instanceof class_490 scr) {
            // The button has an empty label because `onRenderPost` draws an item icon over it.
            button = class_4185.method_46430(class_2561.method_43473(), b -> openPortable())
                .method_46434(left(scr) + 4, top(scr) + 8, 20, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("gui.cyanotype.open_portable.tip")))
                .method_46431();
            ((ScreenAccessor) screen).cyanotype$children().add(button);
        } else {
            button = null;
        }
    }

    public static void onRenderPre(class_437 screen) {
        if (button == null || !(screen instanceof class_490 scr)) return;
        // Visibility and active state follow the portable flag every frame, and the position is
        // reapplied so the button tracks the panel's current place.
        button.field_22764 = ClientData.portableMachine;
        button.field_22763 = ClientData.portableMachine;
        button.method_48229(left(scr) + 4, top(scr) + 8);
    }

    public static void onRenderPost(class_437 screen, class_332 g, int mouseX, int mouseY, float partialTick) {
        if (button == null || !button.field_22764 || !(screen instanceof class_490)) return;
        button.method_25394(g, mouseX, mouseY, partialTick);
        // Draws the station item inset 2 px inside the 20 px button, after the button itself.
        g.method_51427(new class_1799((class_1935) ModRegistry.STATION_ITEM.get()),
            button.method_46426() + 2, button.method_46427() + 2);
    }
}
