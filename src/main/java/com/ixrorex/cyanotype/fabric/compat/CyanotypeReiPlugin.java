/*
 * Plugs the mod into REI on the client. A screen decider claims the research screen and its
 * subclasses and keeps the overlay off them. A display predicate checks each output item of every
 * recipe display against ClientLocks and hides the display as soon as one locked item turns up.
 */
package com.ixrorex.cyanotype.fabric.compat;

import com.ixrorex.cyanotype.client.ClientLocks;
import com.ixrorex.cyanotype.client.ResearchScreen;
import com.ixrorex.cyanotype.compat.ReiBridge;

import dev.architectury.event.EventResult;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.display.visibility.DisplayVisibilityPredicate;
import me.shedaniel.rei.api.client.registry.screen.OverlayDecider;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_437;

/**
 * Keeps REI's overlay off the research screen, and hides every recipe
 * display whose output is an item that is still locked for the player.
 */
public class CyanotypeReiPlugin implements REIClientPlugin {
    @Override
    public void registerScreens(ScreenRegistry registry) {
        registry.registerDecider(new OverlayDecider() {
            @Override
            public <R extends class_437> boolean isHandingScreen(Class<R> screen) {
                // Claims only the research screen and its subclasses, so any other screen is left
                // to REI's other deciders.
                return ResearchScreen.class.isAssignableFrom(screen);
            }

            @Override
            public class_1269 shouldScreenBeOverlaid(Class<?> screen) {
                // The first value is the one that keeps the overlay off the research screen, and
                // the second is returned for any other class.
                return ResearchScreen.class.isAssignableFrom(screen) ? class_1269.field_5814 : class_1269.field_5811;
            }

            @Override
            public double getPriority() {
                return 1000.0;
            }
        });
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // Runs ReiBridge.attach on each display registration, before the visibility predicate is
        // added.
        ReiBridge.attach();
        registry.registerVisibilityPredicate(new DisplayVisibilityPredicate() {
            @Override
            public EventResult handleDisplay(DisplayCategory<?> category, Display display) {
                // Any exception thrown while reading entries or checking locks is swallowed, so
                // the display falls through to pass and stays visible.
                try {
                    for (EntryIngredient ing : display.getOutputEntries()) {
                        for (EntryStack<?> s : ing) {
                            // Only item stacks are tested, so an output of any other entry type
                            // never hides a display.
                            if (s.getValue() instanceof class_1799 it
                                    && ClientLocks.isRecipeLocked(it)) {
                                // One locked output is enough to stop further checks and hide the
                                // whole display.
                                return EventResult.interruptFalse();
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                // No locked item was found, so the decision is left to other predicates.
                return EventResult.pass();
            }

            @Override
            public double getPriority() {
                return 1000.0;
            }
        });
    }
}
