package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/ClickableWidget: a box with a message that takes left clicks. */
public abstract class class_339 implements class_4068, class_364, class_6379, class_8021 {
    private int x, y;
    /** width */ public int field_22758;
    /** height */ public int field_22759;
    /** active */ public boolean field_22763 = true;
    /** visible */ public boolean field_22764 = true;
    /** The widget's label. */
    protected class_2561 message;
    /** The tooltip set, or null. */
    protected class_7919 tooltip;
    private boolean hovered, focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.field_22758 = width; this.field_22759 = height; this.message = message;
    }

    /** render: notes the hover, then draws the widget if visible, and its tooltip when hovered. */
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        if (!field_22764) return;
        hovered = inside(mx, my);
        method_48579(g, mx, my, delta);
        // Drawn at once and only on hover. Minecraft also shows it for keyboard focus and draws it
        // after the screen.
        if (hovered && tooltip != null) g.method_51434(font(), java.util.List.of(tooltip.text), mx, my);
    }

    /** The client's text renderer, or a fresh one when there is none. */
    static class_327 font() {
        class_310 c = class_310.method_1551();
        return c != null && c.field_1772 != null ? c.field_1772 : new class_327();
    }

    /** renderWidget */ protected abstract void method_48579(class_332 g, int mx, int my, float delta);
    /** appendClickableNarrations */ protected abstract void method_47399(class_6382 builder);
    /** appendDefaultNarrations */ protected void method_37021(class_6382 builder) {  }

    private boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759;
    }

    /** mouseClicked: a left click on it plays the click sound and runs onClick. */
    @Override public boolean method_25402(double mx, double my, int button) {
        if (button != 0 || !method_25361(mx, my)) return false;
        class_310 c = class_310.method_1551();
        method_25354(c == null ? null : c.method_1483());
        method_25348(mx, my);
        return true;
    }

    /** clicked */ protected boolean method_25361(double mx, double my) { return field_22763 && field_22764 && inside(mx, my); }
    /** isMouseOver */ @Override public boolean method_25405(double mx, double my) { return field_22763 && field_22764 && inside(mx, my); }
    /** onClick */ public void method_25348(double mx, double my) {  }
    /** playDownSound (no sound here) */ public void method_25354(class_1144 soundManager) {  }
    /** isSelected: hovered or focused. */ public boolean method_25367() { return hovered || focused; }
    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }
    /** setTooltip */ public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    /** setWidth */ public void method_25358(int w) { field_22758 = w; }
    /** setHeight */ public void method_53533(int h) { field_22759 = h; }
    /** setDimensions */ public void method_55445(int w, int h) { field_22758 = w; field_22759 = h; }
    @Override public int method_25368() { return field_22758; }
    @Override public int method_25364() { return field_22759; }
    @Override public void method_46421(int x) { this.x = x; }
    @Override public void method_46419(int y) { this.y = y; }
    @Override public int method_46426() { return x; }
    @Override public int method_46427() { return y; }
}
