/*
 * Only init, render and key-press events, unlike NeoForge's ScreenEvent, which also has Init.Pre,
 * KeyPressed.Post and mouse, opening and closing events.
 */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Stand-in for NeoForge's ScreenEvent: something happens on the open screen. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /**
     * This Init lacks NeoForge's methods for adding or removing the screen's widgets.
     */
    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) { super(screen); }

        /** The screen has made its widgets. */
        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics graphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        public float getPartialTick() { return partialTick; }

        /** Before the screen draws; cancelled, it does not. */
        public static class Pre extends Render implements ICancellableEvent {
            public Pre(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { super(screen, graphics, mouseX, mouseY, partialTick); }
        }

        /** After the screen drew. */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { super(screen, graphics, mouseX, mouseY, partialTick); }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        private final int keyCode;
        private final int scanCode;
        private final int modifiers;

        protected KeyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
            this.modifiers = modifiers;
        }

        public int getKeyCode() { return keyCode; }

        public int getScanCode() { return scanCode; }

        public int getModifiers() { return modifiers; }

        /** Before the screen handles the key; cancelled, it does not. */
        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) { super(screen, keyCode, scanCode, modifiers); }
        }
    }
}
