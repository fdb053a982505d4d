/*
 * Lets the player name a new research tree for the given input item and optionally seed it from
 * the preset currently selected in PresetStore. The typed name is turned into an id by
 * ResearchTree.idFromName and checked against a pattern and against ClientData.TREES. That check
 * enables the create button each frame and also gates submit. On success it sends a CreateTree
 * payload with the trimmed name and the preset tag, or an empty compound, then plays a sound and
 * closes. The presets button opens a PresetPopup, and its choice is read back from
 * PresetStore.selected.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreePreset;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Name a tree + (optionally) seed it from a chosen preset. */
class CreateTreePopup extends Popup {
    private final class_1799 stack;
    private UiField name;
    private UiButton bOk, bCancel, bPresets;

    CreateTreePopup(ResearchScreen host, class_1799 stack) {
        super(host, class_2561.method_43471("gui.cyanotype.create_tree"));
        this.stack = stack.method_7972();
    }

    @Override int prefW() { return 380; }
    @Override String helpSection() { return "start"; }
    @Override int prefH() { return 190; }
    @Override int footerH() { return 30; }

    @Override
    void build() {
        name = new UiField(font, class_2561
                .method_43471("gui.cyanotype.tree_name_hint").getString(), "", 40);
        name.method_25365(true);
        ((List) fixed).add(name);
        bOk = new UiButton(0, 0, 100, 20, null, null, this::submit)
                .label(() -> class_2561.method_43471("gui.cyanotype.create")).silent();
        bCancel = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        bPresets = new UiButton(0, 0, 100, 20, null,
                class_2561.method_43471("gui.cyanotype.presets.tip"),
                () -> host.openPopup(new PresetPopup(host)))
                .label(() -> class_2561.method_43471("gui.cyanotype.presets")).silent();
        fixed.add(bOk); fixed.add(bPresets); fixed.add(bCancel);
    }

    private String id() { return ResearchTree.idFromName(name.method_1882()); }
    private boolean taken() { return ClientData.TREES.containsKey(id()); }
    /**
     * The id must be 1 to 48 lowercase letters, digits, underscores or hyphens and not already in
     * use; an empty id fails the length bound.
     */
    private boolean valid() {
        String i = id();
        return i.matches("[a-z0-9_\\-]{1,48}") && !taken();
    }

    @Override
    void layout() {
        name.place(x + 16, y + 84, w - 32);
        bOk.method_48229(x + w / 2 - 158, y + h - 30);
        bPresets.method_48229(x + w / 2 - 50, y + h - 30);
        bCancel.method_48229(x + w / 2 + 58, y + h - 30);
        contentHeight = 0;
    }

    private void submit() {
        // An invalid name plays the error sound and leaves the popup open for correction.
        if (!valid()) { Sounds.play(ModRegistry.UI_ERROR); return; }
        // The preset is looked up at submit time, so a choice made in PresetPopup after this popup
        // opened is used. A null result sends an empty compound.
        TreePreset pr = PresetStore.byName(PresetStore.selected);
        // The server receives the trimmed display name, not the derived id.
        Platform.sendToServer(new Payloads.CreateTree(name.method_1882().trim(),
                pr == null ? new class_2487() : pr.toTag()));
        Sounds.play(ModRegistry.TREE_CREATE);
        host.closePopup();
    }

    @Override void onEnter() { submit(); }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // Validity is recomputed every frame, so the create button enables and disables as the
        // player types.
        bOk.field_22763 = valid();
        // input item
        g.method_51448().method_22903();
        // Push, translate, scale and pop draw the item at twice its normal size at the content
        // corner without affecting later drawing.
        g.method_51448().method_46416(cx() + 8, cy() + 6, 0f);
        g.method_51448().method_22905(2f, 2f, 1f);
        g.method_51427(stack, 0, 0);
        g.method_51448().method_22909();
        g.method_51439(font, class_2561.method_43471("gui.cyanotype.input_item"),
                cx() + 52, cy() + 8, UiFx.GRAY, false);
        g.method_51439(font, stack.method_7964(), cx() + 52, cy() + 20, UiFx.WHITE, false);

        g.method_51439(font, class_2561.method_43471("gui.cyanotype.tree_name"),
                cx() + 8, cy() + 42, UiFx.TEXT_SOFT, false);
        String id = id();
        boolean tk = taken();
        // With id "oak" already in TREES, this shows "id: oak  — " plus the name-taken text in
        // red. An empty id shows nothing.
        class_2561 info = id.isEmpty()
                ? class_2561.method_43473()
                : class_2561.method_43470("id: " + id
                + (tk ? "  \u2014 " + class_2561
                .method_43471("gui.cyanotype.name_taken").getString() : ""));
        g.method_51439(font, info, cx() + 8, cy() + 84, tk ? UiFx.RED : UiFx.DIM, false);

        TreePreset pr = PresetStore.byName(PresetStore.selected);
        // Either reports a blank start or names the selected preset with its node count.
        class_2561 pl = pr == null
                ? class_2561.method_43471("gui.cyanotype.preset_blank")
                : class_2561.method_43469(
                "gui.cyanotype.preset_using", pr.name, pr.nodes);
        g.method_51439(font, pl, cx() + 8, cy() + 100, pr == null ? UiFx.DIM : UiFx.CY4, false);
    }

}
