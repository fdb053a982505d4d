/*
 * A 20x20 button that draws a normal or hover background from UiButton's sprites with an item
 * stack drawn at 0.8 scale on top. The stack is read from its supplier every frame, so it can
 * change without rebuilding. The tip serves as both message and tooltip.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.function.Supplier;

import net.minecraft.class_1144;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

class ItemButton extends class_339 {
    private final Supplier<class_1799> stack;
    private final Runnable action;

    ItemButton(Supplier<class_1799> stack, class_2561 tip, Runnable action) {
        super(0, 0, 20, 20, tip);
        this.stack = stack;
        this.action = action;
        method_47400(class_7919.method_47407(tip));
    }

    // The click sound is played in method_25348 instead.
    @Override public void method_25354(class_1144 m) {}

    @Override
    public void method_25348(double mx, double my) {
        // Plays the mod's own click sound; with the default sound hook emptied, one click makes
        // only one sound.
        Sounds.play(ModRegistry.UI_CLICK);
        action.run();
    }

    @Override
    public void method_48579(class_332 g, int mx, int my, float pt) {
        g.method_52706(method_25367() ? UiButton.HOVER : UiButton.BTN, method_46426(), method_46427(), 20, 20);
        g.method_51448().method_22903();
        // Moves to the button's center, so drawing the 16-pixel item at -8,-8 centers it after
        // scaling.
        g.method_51448().method_46416(method_46426() + 10, method_46427() + 10, 0.0F);
        g.method_51448().method_22905(0.8f, 0.8f, 1f);
        g.method_51427(stack.get(), -8, -8);
        g.method_51448().method_22909();
    }

    @Override
    protected void method_47399(class_6382 n) {
        method_37021(n);
    }
}
