/*
 * Shows a fixed-size yes/no dialog with a wrapped message. Confirm closes through the host and
 * then runs the callback, cancel only closes, and Enter acts as confirm.
 */
package com.ixrorex.cyanotype.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5348;

/** A Yes/No question. Closes and runs {@code onYes} only on confirm. */
class ConfirmPopup extends Popup {
    private final class_2561 msg; private final Runnable yes;
    private UiButton bYes, bNo;

    ConfirmPopup(ResearchScreen host, class_2561 title,
                 class_2561 msg, Runnable onYes) {
        super(host, title);
        this.msg = msg; this.yes = onYes;
    }

    @Override int prefW() { return 330; }
    @Override int prefH() { return 120; }
    @Override int footerH() { return 30; }

    @Override
    void build() {
        // The popup is closed before onYes runs, so a callback that opens another popup is not
        // undone by this close.
        bYes = new UiButton(0, 0, 90, 20, null, null, () -> { host.closePopup(); yes.run(); })
                .label(() -> class_2561.method_43471("gui.cyanotype.ok"));
        bNo = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bYes); fixed.add(bNo);
    }

    @Override
    void layout() {
        // Both buttons are 90 wide and centred as a pair: yes spans centre-96 to centre-6, and no
        // starts at centre+6, leaving a 12px gap.
        bYes.method_48229(x + w / 2 - 96, y + h - 30);
        bNo.method_48229(x + w / 2 + 6, y + h - 30);
        contentHeight = 0;
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        g.method_51440(font,
                class_5348.method_29430(msg.getString()),
                cx() + 8, cy() + 8, cw() - 16, UiFx.TEXT_SOFT);
    }

    /**
     * Enter goes through the confirm button's own click handler, so it closes and runs the
     * callback exactly as a click does.
     */
    @Override void onEnter() { bYes.method_25348(0, 0); }
}
