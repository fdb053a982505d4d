package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/ingame/HandledScreen: a screen showing a menu, centred, whose slots take clicks. */
public abstract class class_465<T extends class_1703> extends class_437 implements com.ixrorex.cyanotype.mixin.AbstractContainerScreenAccessor {
    /** handler */ protected final T field_2797;
    /** The player's inventory. */ protected final class_1661 playerInventory;
    /** backgroundWidth */ protected int field_2792 = 176;
    /** backgroundHeight */ protected int field_2779 = 166;
    /** x */ protected int field_2776;
    /** y */ protected int field_2800;
    /** The slot under the mouse at the last render, or null (AbstractContainerScreenAccessor's hoveredSlot). */
    protected class_1735 hoveredSlot;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.playerInventory = inventory;
    }

    /** What AbstractContainerScreenAccessor's accessors return once Mixin applies it. */
    public int cyanotype$leftPos() { return field_2776; }
    public int cyanotype$topPos() { return field_2800; }
    public int cyanotype$imageWidth() { return field_2792; }
    public class_1735 cyanotype$hoveredSlot() { return hoveredSlot; }

    /** getScreenHandler */ public T method_17577() { return field_2797; }

    /** init: centres the background. */
    @Override protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** render: background and widgets, then (relative to x/y) the slots' items with their counts and the foreground, then the cursor stack; notes the hovered slot. */
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        hoveredSlot = slotAt(mx, my);
        g.method_51448().method_22903();
        g.method_51448().method_46416(field_2776, field_2800, 0);
        for (class_1735 s : field_2797.field_7761) {
            int x = s.field_7873, y = s.field_7872;
            if (field_2776 + x + 16 > 0 && field_2800 + y + 16 > 0 && field_2776 + x < field_22789 && field_2800 + y < field_22790) drawStack(g, s.method_7677(), x, y);
        }
        method_2388(g, mx, my);
        g.method_51448().method_22909();
        drawStack(g, field_2797.method_34255(), mx - 8, my - 8);
    }

    /** A stack with its count, as a slot or the cursor shows it. */
    private void drawStack(class_332 g, class_1799 st, int x, int y) {
        if (st.method_7960()) return;
        g.method_51427(st, x, y);
        String n = String.valueOf(st.method_7947());
        if (st.method_7947() != 1) g.method_51433(field_22793, n, x + 17 - field_22793.method_1727(n), y + 9, 0xFFFFFFFF, true);
    }

    /** renderBackground: the darkening, then the menu's background. */
    @Override public void method_25420(class_332 g, int mx, int my, float delta) {
        method_52752(g);
        method_2389(g, delta, mx, my);
    }

    /** drawBackground */ protected abstract void method_2389(class_332 g, float delta, int mx, int my);
    /** drawForeground: the title. */ protected void method_2388(class_332 g, int mx, int my) { g.method_51439(field_22793, field_22785, 8, 6, 0x404040, false); }

    /** isPointWithinBounds: (px, py) is relative to the screen, the box to the background. */
    protected boolean method_2378(int x, int y, int w, int h, double px, double py) {
        px -= field_2776;
        py -= field_2800;
        return px >= x - 1 && px < x + w + 1 && py >= y - 1 && py < y + h + 1;
    }

    private class_1735 slotAt(double mx, double my) {
        // Disabled slots are still found here; Minecraft's lookup skips slots that are not
        // enabled.
        for (class_1735 s : field_2797.field_7761) if (method_2378(s.field_7873, s.field_7872, 16, 16, mx, my)) return s;
        return null;
    }

    /** close: the menu closes too (the host's hook tells the server), then the screen. */
    @Override public void method_25419() {
        class_310 c = class_310.method_1551();
        if (c.menuClosed != null) c.menuClosed.accept(field_2797.syncId);
        super.method_25419();
    }

    /** mouseClicked: widgets first, then a slot under the mouse is clicked in the menu (shift: quick move). */
    @Override public boolean method_25402(double mx, double my, int button) {
        if (super.method_25402(mx, my, button)) return true;
        class_1735 s = slotAt(mx, my);
        class_310 c = class_310.method_1551();
        if (s == null || c == null || c.field_1724 == null) return false;
        // Only pickup and quick move; Minecraft also clones on a middle click and throws when
        // clicking outside.
        class_1713 action = method_25442() ? class_1713.QUICK_MOVE : class_1713.PICKUP;
        if (c.slotClicks != null) c.slotClicks.click(field_2797.syncId, s.field_7874, button, action);
        else field_2797.method_7593(s.field_7874, button, action, c.field_1724);
        return true;
    }

    /** tick: the screen's own tick. */ @Override public void method_25393() { method_37432(); }
    /** handledScreenTick */ protected void method_37432() {  }

}
