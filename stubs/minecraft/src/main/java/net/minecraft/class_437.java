package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's client/gui/screen/Screen: holds child widgets, draws them and hands them input. */
public abstract class class_437 implements com.ixrorex.cyanotype.mixin.ScreenAccessor, class_4069, class_4068 {
    /** title */ protected final class_2561 field_22785;
    /** client */ protected class_310 field_22787;
    /** width */ public int field_22789;
    /** height */ public int field_22790;
    /** textRenderer */ protected class_327 field_22793 = new class_327();
    // Named as ScreenAccessor names them.
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> renderables = new ArrayList<>();
    private final List<class_6379> narratables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** What ScreenAccessor's accessors hand back once Mixin applies it: the live lists. */
    public List<class_364> cyanotype$children() { return children; }
    public List<class_4068> cyanotype$renderables() { return renderables; }
    public List<class_6379> cyanotype$narratables() { return narratables; }

    /** getTitle */ public class_2561 method_25440() { return field_22785; }
    /** children */ @Override public List<? extends class_364> method_25396() { return children; }

    /** init(client, width, height): sizes the screen and builds its widgets afresh. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        if (client != null && client.field_1772 != null) field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    /** init */ protected void method_25426() {  }
    /** clearAndInit */ protected void method_41843() { clearChildren(); method_25426(); }
    /** tick */ public void method_25393() {  }
    /** removed */ public void method_25432() {  }
    /** shouldPause */ public boolean method_25421() { return true; }

    /** close: back to no screen. */
    public void method_25419() { class_310.method_1551().method_1507(null); }

    /** clearChildren */
    protected void clearChildren() { children.clear(); renderables.clear(); narratables.clear(); focused = null; }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        renderables.add(child);
        children.add(child);
        narratables.add(child);
        return child;
    }

    /** render: the background, then every drawable. */
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        method_25420(g, mx, my, delta);
        for (class_4068 d : new ArrayList<>(renderables)) d.method_25394(g, mx, my, delta);
    }

    /** renderBackground */ public void method_25420(class_332 g, int mx, int my, float delta) {  }
    /** renderInGameBackground */ public void method_52752(class_332 g) {  }

    /** hasControlDown */ public static boolean method_25441() { return keyDown(341) || keyDown(345); }
    /** hasShiftDown */ public static boolean method_25442() { return keyDown(340) || keyDown(344); }

    private static boolean keyDown(int key) { return GLFW.glfwGetKey(0L, key) == GLFW.GLFW_PRESS; }

    /** getFocused */ public class_364 method_25399() { return focused; }

    /** setFocused: moves focus, telling the old and new child. */
    public void method_25395(class_364 child) {
        if (focused == child) return;
        if (focused != null) focused.method_25365(false);
        focused = child;
        if (child != null) child.method_25365(true);
    }

    /** mouseClicked: the first child that takes the click gets the focus. */
    @Override public boolean method_25402(double mx, double my, int button) {
        for (class_364 c : new ArrayList<>(children)) {
            if (c.method_25402(mx, my, button)) {
                method_25395(c);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(double mx, double my, int button) {
        if (button == 0) dragging = false;
        for (class_364 c : new ArrayList<>(children)) if (c.method_25405(mx, my) && c.method_25406(mx, my, button)) return true;
        return false;
    }

    @Override public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.method_25403(mx, my, button, dx, dy);
    }

    @Override public boolean method_25401(double mx, double my, double h, double v) {
        for (class_364 c : new ArrayList<>(children)) if (c.method_25405(mx, my) && c.method_25401(mx, my, h, v)) return true;
        return false;
    }

    /** keyPressed: escape closes; other keys go to the focused child. */
    @Override public boolean method_25404(int key, int scan, int mods) {
        // Escape always closes here; Minecraft first asks shouldCloseOnEsc, and also moves focus
        // with tab.
        if (key == 256) { method_25419(); return true; }
        return focused != null && focused.method_25404(key, scan, mods);
    }

    @Override public boolean method_25400(char c, int mods) { return focused != null && focused.method_25400(c, mods); }
}
