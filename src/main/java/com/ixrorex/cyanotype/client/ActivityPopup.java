/*
 * Shows a copy of ActivityLog's entries as a scrollable list of 24-pixel rows, with Close and
 * Clear buttons in the footer. layout takes a fresh snapshot and records the log's version. tick
 * compares that version with the live one every tick and calls relayout when they differ. Clearing
 * or new events therefore refresh the popup on the next tick, and renderContent only reads the
 * snapshot.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ItemCost;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Scrollable feed of recent events ({@link ActivityLog}). */
class ActivityPopup extends Popup {
    private UiButton bClose;
    private UiButton bClear;
    private List<ActivityLog.Entry> entries = List.of();
    /**
     * Log version captured together with the entries snapshot; tick compares it to
     * ActivityLog.version.
     */
    private int ver = -1;

    ActivityPopup(ResearchScreen host) {
        super(host, class_2561.method_43471("gui.cyanotype.activity"));
    }

    @Override int prefW() { return 440; }
    @Override int prefH() { return 360; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 32; }

    @Override
    void build() {
        bClose = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        // Clear empties the shared log and bumps its version, so the next tick relayouts this
        // popup to the empty placeholder.
        bClear = new UiButton(0, 0, 90, 20, null, null, ActivityLog::clear)
                .label(() -> class_2561.method_43471("gui.cyanotype.activity_clear"));
        fixed.add(bClose); fixed.add(bClear);
    }

    @Override
    void layout() {
        bClose.method_48229(x + w - 8 - 90, y + h - 28);
        // Clear sits 96 px left of Close: its own 90 px width plus a 6 px gap.
        bClear.method_48229(x + w - 8 - 90 - 96, y + h - 28);
        entries = ActivityLog.entries();
        ver = ActivityLog.version;
        // Rows are 24 px plus 6 px padding, e.g. three entries give 78; an empty log reserves 30
        // px for the placeholder line.
        contentHeight = entries.isEmpty() ? 30 : entries.size() * 24 + 6;
    }

    @Override
    void tick() {
        // The log can change while the popup is open, so rebuild when the
        // version moves.
        if (ver != ActivityLog.version) relayout();
    }

    private static int color(int kind) {
        return switch (kind) {
            case ActivityLog.COMPLETED -> UiFx.CY4;
            case ActivityLog.UNLOCKED -> UiFx.GOLD;
            case ActivityLog.TREE -> UiFx.PU3;
            default -> UiFx.GRAY;
        };
    }

    /** Per-entry short relative stamp ("12s" / "5m" / "2h"). */
    private static String ago(long at) {
        // Clamped at zero so a stamp later than now reads "0s"; e.g. 4,000,000 ms ago is 4000 s,
        // which shows as "1h".
        long s = Math.max(0, (System.currentTimeMillis() - at) / 1000);
        if (s < 60) return s + "s";
        if (s < 3600) return (s / 60) + "m";
        return (s / 3600) + "h";
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        if (entries.isEmpty()) {
            g.method_51439(font, class_2561.method_43471("gui.cyanotype.activity_empty"),
                    cx() + 8, cy() + 8, UiFx.GRAY, false);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            int ry = cy() + 3 - scroll + i * 24;
            // Rows lying wholly above or below the visible content area are skipped.
            if (ry + 24 < cy() || ry > cy() + ch()) continue;
            ActivityLog.Entry e = entries.get(i);
            g.method_25294(cx() + 4, ry, cx() + cw() - 12, ry + 22, UiFx.ROW);
            g.method_25294(cx() + 4, ry, cx() + 6, ry + 22, color(e.kind()));
            // Empty or "#"-prefixed icons draw no item, but the text still starts at the same
            // column.
            if (!e.icon().isEmpty() && !e.icon().startsWith("#")) {
                class_1799 st = new ItemCost(e.icon(), 1).displayStack(class_156.method_658());
                g.method_51427(st, cx() + 10, ry + 3);
            }
            String when = ago(e.at());
            // Text width leaves room for the row margins, the icon column and the stamp plus a 10
            // px gap.
            int tw = cw() - 12 - 36 - font.method_1727(when) - 10;
            g.method_51433(font, font.method_27523(e.text(), tw), cx() + 32, ry + 7, UiFx.LINE_WHITE, false);
            g.method_51433(font, when, cx() + cw() - 12 - 6 - font.method_1727(when), ry + 7, UiFx.DIM, false);
        }
    }
}
