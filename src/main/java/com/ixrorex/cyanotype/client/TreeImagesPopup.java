/*
 * Edits a research tree's background settings and its list of placed images, and uploads local
 * image files to the server. The constructor copies the tree's values into text and int buffers,
 * so edits stay local until OK runs apply, which parses, clamps and writes them back, pushes an
 * undo step and marks the host dirty; Cancel closes without touching the tree. build creates one
 * widget set per Row in the parallel lists rowFields and rowButtons, and adding or deleting a row
 * asks the host to rebuild so those lists match rows again. layout places every widget and records
 * the draw steps that renderContent replays, while tick debounces background lookups.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.data.TreeImages;
import com.ixrorex.cyanotype.network.Chunked;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;

/**
 * Manages the tree's background and overlay images.
 */
class TreeImagesPopup extends Popup {
    /**
     * Holds one image's settings as raw field text, so partly typed values survive rebuilds; these
     * strings are only parsed in apply, and an empty w or h stands for an unset size.
     */
    private static final class Row {
        String file = "", x = "0", y = "0", w = "", h = "", alpha = "100";
        boolean front;
    }

    private final ResearchTree tree;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Edit buffers for the background; bgAlpha and fxColor stay as text until apply parses them,
     * and status is the message shown under the upload row.
     */
    private String bg, bgAlpha, path = "", upName = "", status = "";
    private String fxColor;
    private int bgMode, bgEffect, statusColor = UiFx.DIM;
    private String bgShader;
    private UiField fPath, fUpName, fBg, fBgAlpha, fFxColor;
    private UiButton bUpload, bBgMode, bFx, bAdd, bOk, bCancel, bBrowseUp, bBrowseBg;
    /**
     * bgSeen is the last cleaned background name seen by tick and bgTicks counts the ticks it has
     * stayed unchanged; the found size is only drawn once bgTicks reaches 20.
     */
    private String bgSeen = "";
    private int bgTicks = 0;
    /**
     * Parallel to rows by index: entry i holds row i's name, x, y, w, h and alpha fields and its
     * front, delete and browse buttons, and layout reads them in that order.
     */
    private final List<UiField[]> rowFields = new ArrayList<>();
    private final List<UiButton[]> rowButtons = new ArrayList<>();
    /**
     * Replaced on every layout with the draw steps computed there; it starts as a no-op so
     * rendering before the first layout draws nothing.
     */
    private Consumer<class_332> draws = g -> {};

    TreeImagesPopup(ResearchScreen host, ResearchTree tree) {
        super(host, class_2561.method_43471("gui.cyanotype.tree_images"));
        this.tree = tree;
        bg = tree.bgImage == null ? "" : tree.bgImage;
        bgMode = tree.bgMode;
        bgAlpha = String.valueOf(tree.bgAlpha);
        bgEffect = tree.bgEffect;
        bgShader = tree.bgShader == null ? "" : tree.bgShader;
        // Keeps the low 24 bits and prints six uppercase hex digits, e.g. 0xFF6FE9FF becomes
        // 6FE9FF.
        fxColor = String.format("%06X", tree.bgColor & 0xFFFFFF);
        for (TreeImage i : tree.images) {
            Row r = new Row();
            r.file = i.file;
            r.x = String.valueOf(i.x);
            r.y = String.valueOf(i.y);
            // A width or height of zero or less shows as an empty field, which apply turns back
            // into 0.
            r.w = i.w > 0 ? String.valueOf(i.w) : "";
            r.h = i.h > 0 ? String.valueOf(i.h) : "";
            r.alpha = String.valueOf(i.alpha);
            r.front = i.front;
            rows.add(r);
        }
    }

    @Override
    int prefW() {
        return 460;
    }

    @Override
    String helpSection() {
        return "images";
    }

    @Override
    int prefH() {
        return 440;
    }

    @Override
    boolean expandable() {
        return true;
    }

    @Override
    int footerH() {
        return 30;
    }

    /**
     * Creates a text field and adds it to the scrolled widgets; when filter is given, the regex
     * must match the whole text for an edit to be accepted, and each accepted change is passed to
     * set, which writes it into the popup's buffers.
     */
    private UiField field(String hint, String value, int max, String filter, Consumer<String> set) {
        UiField f = new UiField(font, hint, value, max);
        if (filter != null) {
            f.method_1890(v -> v.matches(filter));
        }
        f.method_1863(set);
        scrolled.add(f);
        return f;
    }

    @Override
    void build() {
        // build runs again after a row is added or removed, so the per-row lists are cleared
        // before being refilled.
        rowFields.clear();
        rowButtons.clear();
        fPath = field(class_2561.method_43471("gui.cyanotype.img_path").getString(), path, 260, null, v -> path = v);
        fUpName = field(class_2561.method_43471("gui.cyanotype.img_name").getString(), upName, 48, null, v -> upName = v);
        bUpload = new UiButton(0, 0, 120, 20, null, class_2561.method_43471("gui.cyanotype.img_upload.tip"), this::upload)
                .label(() -> class_2561.method_43471("gui.cyanotype.img_upload"));
        fBg = field(class_2561.method_43471("gui.cyanotype.img_name").getString(), bg, 140, null, v -> bg = v);
        bBrowseBg = browse(() -> fBg);
        bBrowseUp = null;
        // Allows up to three digits; apply clamps the number to 1..100.
        fBgAlpha = field("100", bgAlpha, 3, "\\d{0,3}", v -> bgAlpha = v);
        // Each click steps the mode 0, 1, 2, 0, and the label key follows the current value.
        bBgMode = new UiButton(0, 0, 150, 20, null, class_2561.method_43471("gui.cyanotype.img_bg_mode.tip"), () -> bgMode = (bgMode + 1) % 3)
                .label(() -> class_2561.method_43471("gui.cyanotype.img_bg_mode_" + bgMode));
        bFx = new UiButton(0, 0, 170, 20, null, class_2561.method_43471("gui.cyanotype.img_fx.tip"), this::nextEffect)
                .label(() -> bgEffect == 8
                        ? class_2561.method_43469("gui.cyanotype.img_fx_8", bgShader)
                        : class_2561.method_43471("gui.cyanotype.img_fx_" + bgEffect));
        fFxColor = field("RRGGBB", fxColor, 6, "[0-9a-fA-F]{0,6}", v -> fxColor = v);
        bAdd = new UiButton(0, 0, 150, 20, null, null, () -> {
            // The list is capped at 64 rows, so further clicks do nothing; a new row is prefilled
            // with the cleaned upload name so a just-uploaded image can be placed at once.
            if (rows.size() >= 64) return;
            Row r = new Row();
            r.file = TreeImage.cleanName(upName);
            rows.add(r);
            // Rebuilding recreates the widgets so the parallel lists gain the new row.
            host.rebuildPopup(this);
        }).label(() -> class_2561.method_43471("gui.cyanotype.img_add"));

        scrolled.add(bUpload);
        scrolled.add(bBgMode);
        scrolled.add(bFx);
        scrolled.add(bAdd);
        scrolled.add(bBrowseBg);

        for (Row r : rows) {
            // Each lambda captures its own Row, so edits reach that row even after other rows are
            // removed; x and y accept an optional minus sign and up to seven digits, while w, h
            // and alpha accept digits only.
            UiField fn = field("name", r.file, 140, null, v -> r.file = v);
            UiButton br = browse(() -> fn);
            UiField fx = field("x", r.x, 8, "-?\\d{0,7}", v -> r.x = v);
            UiField fy = field("y", r.y, 8, "-?\\d{0,7}", v -> r.y = v);
            UiField fw = field("w", r.w, 6, "\\d{0,6}", v -> r.w = v);
            UiField fh = field("h", r.h, 6, "\\d{0,6}", v -> r.h = v);
            UiField fa = field("%", r.alpha, 3, "\\d{0,3}", v -> r.alpha = v);
            UiButton front = new UiButton(0, 0, 70, 20, null, class_2561.method_43471("gui.cyanotype.img_front.tip"), () -> r.front = !r.front)
                    .label(() -> class_2561.method_43471(
                            r.front ? "gui.cyanotype.img_front" : "gui.cyanotype.img_back"));
            // Removes the captured Row by identity, then rebuilds so rowFields and rowButtons
            // shrink with it.
            UiButton del = new UiButton(0, 0, 20, 20, null, null, () -> {
                rows.remove(r);
                host.rebuildPopup(this);
            }).label(() -> class_2561.method_43470("x"));
            scrolled.add(front);
            scrolled.add(del);
            scrolled.add(br);
            // The array order is fixed, fields name, x, y, w, h, alpha and buttons front, delete,
            // browse, because layout indexes them by position.
            rowFields.add(new UiField[] { fn, fx, fy, fw, fh, fa });
            rowButtons.add(new UiButton[] { front, del, br });
        }

        // OK and Cancel go in the fixed list so they stay in the footer instead of scrolling with
        // the content.
        bOk = new UiButton(0, 0, 100, 20, null, null, this::apply)
                .label(() -> class_2561.method_43471("gui.cyanotype.ok")).silent();
        bCancel = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bOk);
        fixed.add(bCancel);
    }

    /** Cycles the built-in effects 0..7, then any custom shaders (effect 8), then back to 0. */
    private void nextEffect() {
        // From a custom shader the next listed name is chosen; if the current shader is no longer
        // listed, indexOf gives -1, so i is 0 and the cycle returns to effect 0, as it does after
        // the last name. E.g. with names [a, b], a goes to b and b goes to effect 0.
        List<String> custom = BgShaders.customNames();
        if (bgEffect < 7) {
            bgEffect++;
        } else if (bgEffect == 7) {
            if (custom.isEmpty()) {
                bgEffect = 0;
            } else {
                bgEffect = 8;
                bgShader = custom.get(0);
            }
        } else {
            int i = custom.indexOf(bgShader) + 1;
            if (i > 0 && i < custom.size()) {
                bgShader = custom.get(i);
            } else {
                bgEffect = 0;
                bgShader = "";
            }
        }
    }

    /**
     * Makes a small button that opens the image picker; the target field is looked up through the
     * supplier only when a name is picked, and the picked name is written into it.
     */
    private UiButton browse(Supplier<UiField> target) {
        return new UiButton(0, 0, 22, 20, null,
                class_2561.method_43471("gui.cyanotype.img_browse.tip"),
                () -> host.openPopup(new ImagePickPopup(host, n -> target.get().method_1852(n))))
                .label(() -> class_2561.method_43470("..."));
    }

    @Override
    void tick() {
        // Only look the background up once its name has stayed unchanged for 20 ticks.
        String n = TreeImage.cleanName(bg);
        if (!n.equals(bgSeen)) {
            bgSeen = n;
            bgTicks = 0;
            return;
        }
        // The pre-increment matches 20 exactly once, so one lookup is made per settled name and
        // later ticks do not repeat it.
        if (!n.isEmpty() && ++bgTicks == 20) TreeImg.get(n);
    }

    /**
     * Reads a local file, checks its size and format, and sends its bytes with a cleaned name to
     * the server in chunks; each failure sets an error status and returns without sending.
     */
    private void upload() {
        try {
            String p = path.trim();
            // Accept paths pasted with surrounding quotes.
            if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) p = p.substring(1, p.length() - 1);
            Path f = Path.of(p);
            if (!Files.isRegularFile(f)) { say("gui.cyanotype.img_err_file", true); return; }
            // The size is checked before reading, so an oversized file is never loaded into
            // memory.
            if (Files.size(f) > TreeImages.MAX_BYTES) { say("gui.cyanotype.img_err_big", true); return; }
            byte[] data = Files.readAllBytes(f);
            // With no name typed, the file's own name is cleaned and used instead.
            String name = TreeImage.cleanName(upName.isBlank() ? f.getFileName().toString() : upName);
            // A non-null result from TreeImages.check counts as a rejected image, and an empty
            // cleaned name is rejected the same way.
            if (name.isEmpty() || TreeImages.check(data) != null) { say("gui.cyanotype.img_err_png", true); return; }
            // The cleaned name is written back so the user sees the name that was sent, and the
            // Add button prefills new rows with it.
            upName = name;
            fUpName.method_1852(name);
            class_2487 t = new class_2487();
            t.method_10582("name", name);
            t.method_10570("data", data);
            Chunked.toServer(Chunked.K_IMG_UP, t);
            say("gui.cyanotype.img_sent", false);
        } catch (Exception e) {
            say("gui.cyanotype.img_err_file", true);
        }
    }

    /**
     * The message is resolved to text now and drawn by the next layout; errors use the danger
     * color, success the accent color.
     */
    private void say(String key, boolean err) {
        status = class_2561.method_43471(key).getString();
        statusColor = err ? UiFx.DANGER_SOFT : UiFx.CY4;
    }

    @Override
    void layout() {
        // top moves with scroll so all content shifts together, while yy stays relative to the
        // content start and ends up as contentHeight.
        int px = cx() + 4, pw = cw() - 12;
        int top = cy() - scroll + 4;
        int yy = 0;
        List<Consumer<class_332>> d = new ArrayList<>();
        for (class_339 wd : scrolled)
            wd.field_22764 = false;

        yy += head(d, "gui.cyanotype.img_sec_upload", px, top + yy, pw);
        yy += hint(d, "gui.cyanotype.img_upload.hint", px, top + yy, pw);
        pf(fPath, px, top + yy, pw);
        yy += 24;
        pf(fUpName, px, top + yy, pw - 128);
        pb(bUpload, px + pw - 120, top + yy, 120);
        yy += 24;

        if (!status.isEmpty()) {
            // The status, color and position are copied into locals so the closure draws them as
            // they were at layout time.
            int sy = top + yy; String st = status; int sc = statusColor;
            d.add(g -> g.method_51433(font, st, px, sy, sc, false));
            yy += 14;
        }
        yy += 8;

        yy += head(d, "gui.cyanotype.img_sec_bg", px, top + yy, pw);
        pf(fBg, px, top + yy, pw - 96);
        pb(bBrowseBg, px + pw - 92, top + yy, 22);
        pf(fBgAlpha, px + pw - 62, top + yy, 62);
        int ay = top + yy;
        d.add(g -> g.method_51433(font, "%", px + pw - 80, ay + 6, UiFx.DIM, false));
        yy += 24;
        pb(bBgMode, px, top + yy, 170);

        yy += 28;
        // The found or missing line is decided at draw time, so it updates as textures arrive; the
        // size only shows once tick has seen the same name for 20 ticks, which avoids lookups for
        // half-typed names.
        int sy2 = top + yy;
        d.add(g -> {
            String bn = TreeImage.cleanName(bg);
            if (bn.isEmpty()) return;
            if (TreeImg.missing(bn)) {
                g.method_51439(font, class_2561.method_43469("gui.cyanotype.img_bg_missing", bn), px, sy2, UiFx.DANGER_SOFT, false);
            } else if (bn.equals(bgSeen) && bgTicks >= 20) {
                TreeImg.Tex t = TreeImg.get(bn);
                if (t != null) g.method_51439(font, class_2561.method_43469("gui.cyanotype.img_bg_found", t.w(), t.h()), px, sy2, UiFx.CY4, false);
            }
        });
        yy += 12;

        yy += hint(d, "gui.cyanotype.img_fx.hint", px, top + yy, pw);
        pb(bFx, px, top + yy, 170);
        pf(fFxColor, px + 178, top + yy, 70);
        yy += 28;
        yy += 8;

        yy += head(d, "gui.cyanotype.img_sec_list", px, top + yy, pw);
        yy += hint(d, "gui.cyanotype.img_list.hint", px, top + yy, pw);
        for (int i = 0; i < rows.size(); i++) {
            UiField[] f = rowFields.get(i);
            UiButton[] b = rowButtons.get(i);
            pf(f[0], px, top + yy, pw - 54);
            pb(b[2], px + pw - 50, top + yy, 22);
            pb(b[1], px + pw - 22, top + yy, 20);
            yy += 22;
            // Five equal columns for x, y, w, h and alpha leave about 100 px for the front button
            // and gaps, with at least 40 px each; e.g. pw 436 gives (436 - 100) / 5 = 67.
            int fw = Math.max(40, (pw - 80 - 20) / 5);
            int cxp = px;
            for (int k = 1; k <= 5; k++) {
                pf(f[k], cxp, top + yy, fw);
                cxp += fw + 4;
            }
            pb(b[0], px + pw - 74, top + yy, 74);
            yy += 30;
        }
        pb(bAdd, px, top + yy, 170);
        yy += 28;
        // The extra 10 px leaves a margin at the bottom of the scrolled content.
        contentHeight = yy + 10;
        draws = g -> { for (Consumer<class_332> c : d) c.accept(g); };

        // The footer buttons sit 30 px above the bottom edge, one 104 px left of centre and one 4
        // px right, so the two 100 px buttons leave an 8 px gap.
        bOk.method_48229(x + w / 2 - 104, y + h - 30);
        bCancel.method_48229(x + w / 2 + 4, y + h - 30);
    }

    /**
     * Queues a heading with a one-pixel divider under it and returns the 16 px of height it takes.
     */
    private int head(List<Consumer<class_332>> d, String key, int hx, int hy, int hw) {
        d.add(g -> {
            g.method_51439(font, class_2561.method_43471(key), hx, hy, UiFx.CY4, false);
            g.method_25294(hx, hy + 10, hx + hw, hy + 11, UiFx.DIVIDER);
        });
        return 16;
    }

    /**
     * Wraps the text to the given width at layout time and returns 10 px per line plus 6 px of
     * spacing, e.g. three lines take 36 px.
     */
    private int hint(List<Consumer<class_332>> d, String key, int hx, int hy, int hw) {
        List<class_5481> lines =
                font.method_1728(class_2561.method_43471(key), hw);
        d.add(g -> {
            int yy = hy;
            for (class_5481 l : lines) {
                g.method_51430(font, l, hx, yy, UiFx.DIM, false);
                yy += 10;
            }
        });
        return lines.size() * 10 + 6;
    }

    /**
     * Falls back to def for null, empty text, a lone minus sign or a value that does not fit an
     * int, e.g. "-" gives def while "-12" gives -12.
     */
    private static int num(String s, int def) {
        try {
            return s == null || s.isEmpty() || s.equals("-") ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void apply() {
        // The undo step is pushed before any change so it holds the previous state.
        host.pushUndo();
        tree.bgImage = TreeImage.cleanName(bg);
        tree.bgMode = bgMode;
        tree.bgEffect = bgEffect;
        // A shader name is kept only for effect 8.
        tree.bgShader = bgEffect == 8 ? bgShader : "";
        try {
            // An empty or unparsable color falls back to 7334399, and the mask keeps only 24 bits.
            tree.bgColor = fxColor.isEmpty() ? 7334399 : Integer.parseInt(fxColor, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            tree.bgColor = 7334399;
        }
        // Clamped to 1..100, so 0 becomes 1 and 250 becomes 100, while empty text gives 100.
        tree.bgAlpha = Math.max(1, Math.min(100, num(bgAlpha, 100)));
        // A fresh list replaces the old one, so rows whose cleaned name is empty are dropped
        // rather than saved.
        tree.images = new ArrayList<>();
        for (Row r : rows) {
            TreeImage i = new TreeImage();
            i.file = TreeImage.cleanName(r.file);
            if (i.file.isEmpty()) continue;
            i.x = num(r.x, 0);
            i.y = num(r.y, 0);
            // Sizes are clamped to at least 0, the value the constructor shows as an empty field.
            i.w = Math.max(0, num(r.w, 0));
            i.h = Math.max(0, num(r.h, 0));
            i.front = r.front;
            i.alpha = Math.max(1, Math.min(100, num(r.alpha, 100)));
            tree.images.add(i);
        }
        tree.touch();
        host.markDirty();
        close();
    }

    @Override
    void onEnter() {}

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        draws.accept(g);
    }
}
