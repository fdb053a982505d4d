/*
 * Shows one button per id in a scrolling list, labelled from the parallel names list, plus a fixed
 * cancel button. build creates the buttons and puts them in the scrolled and fixed groups, and
 * layout then positions them and sets the scrollable height. Clicking a row closes the host's
 * popup first, then hands the row's id to onPick.
 */
package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Small scrolling list pick. Answers by ID so display names can repeat. */
class ListPickPopup extends Popup {
    private final List<String> ids, names;
    private final Consumer<String> onPick;
    private final List<UiButton> buttons = new ArrayList<>();
    private UiButton bClose;
    private String emptyKey = "gui.cyanotype.no_tables";

    /**
     * Returns this, so a different empty-list message key can be chained right after the
     * constructor.
     */
    ListPickPopup empty(String key) { this.emptyKey = key; return this; }

    ListPickPopup(ResearchScreen host, class_2561 title, List<String> ids, List<String> names,
                  Consumer<String> onPick) { super(host, title); this.ids = ids; this.names = names; this.onPick = onPick; }

    @Override int prefW() { return 320; }
    @Override int prefH() { return 300; }
    @Override int footerH() { return 32; }

    @Override void build() {
        buttons.clear();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            UiButton bb = new UiButton(0, 0, 100, 20, null, null,
                    () -> { host.closePopup(); onPick.accept(id); })
                    .label(() -> class_2561.method_43470(names.get(ids.indexOf(id))));
            buttons.add(bb); scrolled.add(bb);
        }
        bClose = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bClose);
    }

    @Override void layout() {
        bClose.method_48229(x + w - 8 - 90, y + h - 28);
        // Subtracting scroll moves the rows up as the list scrolls.
        int ry = cy() + 4 - scroll;
        for (UiButton bt : buttons) { pb(bt, cx() + 8, ry, cw() - 24); ry += 24; }
        // Each row takes 24 px (a 20 px button plus a 4 px gap), so three ids give 8 + 3 * 24 =
        // 80.
        contentHeight = 8 + buttons.size() * 24;
    }

    @Override void renderContent(class_332 g, int mx, int my, float pt) {
        if (ids.isEmpty())
            g.method_51439(font, class_2561.method_43471(emptyKey), cx() + 10, cy() + 10, UiFx.GRAY, false);
    }
}
