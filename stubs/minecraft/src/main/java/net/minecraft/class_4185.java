package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/ButtonWidget: runs its press action when clicked. */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    /** builder */ public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    @Override public void method_25348(double mx, double my) { onPress.method_25345(this); }

    /** renderWidget: the label, centred. */
    @Override protected void method_48579(class_332 g, int mx, int my, float delta) {
        // Only the label is drawn here; Minecraft also draws the button's sprite and scrolls
        // labels too wide to fit.
        g.method_27534(font(), message, method_46426() + field_22758 / 2, method_46427() + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }

    /** Stand-in for Minecraft's ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        /** onPress */ void method_25345(class_4185 button);
    }

    /** Stand-in for Minecraft's ButtonWidget.Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private class_7919 tooltip;
        private int x, y, w = 150, h = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        /** dimensions */ public class_7840 method_46434(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; return this; }
        /** tooltip */ public class_7840 method_46436(class_7919 tooltip) { this.tooltip = tooltip; return this; }
        /** build */ public class_4185 method_46431() {
            class_4185 b = new class_4185(x, y, w, h, message, onPress);
            b.method_47400(tooltip);
            return b;
        }
    }
}
