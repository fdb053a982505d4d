/*
 * Adds a picture to a research tree at (nx, ny), or edits or deletes an existing one. The
 * constructor copies the image's values into editable strings, and each field's change listener
 * writes back into those strings. The tree itself is changed only when OK runs apply, or when
 * Delete is pressed. A separate upload action reads a local file, checks its size and content with
 * TreeImages and sends it to the server in chunks. Its outcome is stored by say and drawn by
 * renderContent.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.data.TreeImages;
import com.ixrorex.cyanotype.network.Chunked;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

class ImageEditPopup extends Popup {

    private final ResearchTree tree;
    /**
     * A null img means the popup creates a new image; a non-null one is edited in place and also
     * gets a delete button.
     */
    private final TreeImage img;
    /**
     * Placement for a newly created image only; an edited image keeps its own coordinates.
     */
    private final int nx;
    private final int ny;

    private String file;
    /**
     * Blank width or height parses to 0 in apply, which is also how non-positive stored sizes are
     * shown here.
     */
    private String imgW;
    private String imgH;
    private String alpha;
    /**
     * The upload path is never taken from the image, so it starts blank every time the popup
     * opens.
     */
    private String path = "";
    private String status = "";
    private boolean front;
    private int statusColor = UiFx.DIM;

    private UiField fFile;
    private UiField fW;
    private UiField fH;
    private UiField fAlpha;
    private UiField fPath;
    private UiButton bFront;
    private UiButton bUpload;
    private UiButton bBrowse;
    private UiButton bOk;
    private UiButton bCancel;
    private UiButton bDel;

    ImageEditPopup(ResearchScreen host, ResearchTree tree, TreeImage img, int nx, int ny) {
        super(host, class_2561.method_43471("gui.cyanotype.image_edit"));
        this.tree = tree;
        this.img = img;
        this.nx = nx;
        this.ny = ny;
        this.file = img == null ? "" : img.file;
        this.imgW = img == null || img.w <= 0 ? "" : String.valueOf(img.w);
        this.imgH = img == null || img.h <= 0 ? "" : String.valueOf(img.h);
        // A new image starts fully opaque at 100.
        this.alpha = img == null ? "100" : String.valueOf(img.alpha);
        this.front = img != null && img.front;
    }

    @Override int prefW() { return 300; }
    @Override int prefH() { return 230; }
    @Override int footerH() { return 30; }
    @Override String helpSection() { return "images"; }

    /**
     * Creates a scrolled text field; set receives every change. When filter is given, the field
     * gets a check that its whole text matches the regex, so "\\d{0,6}" allows an empty value or
     * up to six digits.
     */
    private UiField field(String hint, String value, int max, String filter, Consumer<String> set) {
        UiField f = new UiField(font, hint, value, max);
        if (filter != null) f.method_1890(v -> v.matches(filter));
        f.method_1863(set);
        scrolled.add(f);
        return f;
    }

    @Override
    void build() {
        fFile = field(class_2561.method_43471("gui.cyanotype.img_name").getString(), file, 140, null, v -> file = v);
        // The picked name is written into fFile, whose change listener then updates file.
        bBrowse = new UiButton(0, 0, 70, 20, null,
                class_2561.method_43471("gui.cyanotype.img_browse.tip"),
                () -> host.openPopup(new ImagePickPopup(host, n -> fFile.method_1852(n))))
                .label(() -> class_2561.method_43471("gui.cyanotype.img_browse_btn"));
        scrolled.add(bBrowse);
        fW = field("w", imgW, 6, "\\d{0,6}", v -> imgW = v);
        fH = field("h", imgH, 6, "\\d{0,6}", v -> imgH = v);
        fAlpha = field("%", alpha, 3, "\\d{0,3}", v -> alpha = v);
        fPath = field(class_2561.method_43471("gui.cyanotype.img_path").getString(), path, 260, null, v -> path = v);

        // The label supplier reads front each time, so the caption follows the toggle without
        // rebuilding.
        bFront = new UiButton(0, 0, 90, 20, null,
                class_2561.method_43471("gui.cyanotype.img_front.tip"),
                () -> front = !front)
                .label(() -> class_2561.method_43471(front ? "gui.cyanotype.img_front" : "gui.cyanotype.img_back"));
        bUpload = new UiButton(0, 0, 90, 20, null,
                class_2561.method_43471("gui.cyanotype.img_upload.tip"),
                this::upload).label(() -> class_2561.method_43471("gui.cyanotype.img_upload"));
        scrolled.add(bFront);
        scrolled.add(bUpload);
        bOk = new UiButton(0, 0, 90, 20, null, null, this::apply)
                .label(() -> class_2561.method_43471("gui.cyanotype.ok")).silent();
        bCancel = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bOk);
        fixed.add(bCancel);
        if (img != null) {
            // pushUndo runs before the removal so the deletion can be undone; touch and markDirty
            // then record the change.
            bDel = new UiButton(0, 0, 70, 20, null, null, () -> {
                host.pushUndo();
                tree.images.remove(img);
                tree.touch();
                host.markDirty();
                close();
            }).label(() -> class_2561.method_43471("gui.cyanotype.delete")).silent();
            fixed.add(bDel);
        }
    }

    private void upload() {
        try {
            String p = path.trim();
            // Drops one pair of surrounding double quotes, so a quoted path still resolves.
            if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) p = p.substring(1, p.length() - 1);
            Path f = Path.of(p);
            if (!Files.isRegularFile(f)) {
                say("gui.cyanotype.img_err_file", true);
                return;
            }
            // The size is checked before reading, so an oversized file is never loaded into
            // memory.
            if (Files.size(f) > TreeImages.MAX_BYTES) {
                say("gui.cyanotype.img_err_big", true);
                return;
            }
            byte[] data = Files.readAllBytes(f);
            // A blank name field falls back to the file's own name, so the path C:\pics\map.png
            // gives cleanName("map.png").
            String name = TreeImage.cleanName(file.isBlank() ? f.getFileName().toString() : file);
            // A non-null result from TreeImages.check rejects the bytes, as does a name that
            // cleans to empty.
            if (name.isEmpty() || TreeImages.check(data) != null) {
                say("gui.cyanotype.img_err_png", true);
                return;
            }
            // The cleaned name replaces the field text, so pressing OK afterward refers to the
            // uploaded image.
            file = name;
            fFile.method_1852(name);
            class_2487 t = new class_2487();
            t.method_10582("name", name);
            t.method_10570("data", data);
            // No reply is awaited here; the status only reports that the data was sent.
            Chunked.toServer(Chunked.K_IMG_UP, t);
            say("gui.cyanotype.img_sent", false);
        } catch (Exception e) {
            say("gui.cyanotype.img_err_file", true);
        }
    }

    private void say(String key, boolean err) {
        status = class_2561.method_43471(key).getString();
        statusColor = err ? UiFx.DANGER_SOFT : UiFx.CY4;
    }

    /**
     * Empty, null or unparsable text gives def; "007" gives 7 and "x" gives def.
     */
    private static int num(String s, int def) {
        try { return s == null || s.isEmpty() ? def : Integer.parseInt(s); }
        catch (NumberFormatException e) { return def; }
    }

    private void apply() {
        String name = TreeImage.cleanName(file);
        if (name.isEmpty()) {
            say("gui.cyanotype.img_err_name", true);
            return;
        }
        // The undo snapshot is taken only after the name passes, so a rejected OK leaves no undo
        // step.
        host.pushUndo();
        TreeImage i = img != null ? img : new TreeImage();
        i.file = name;
        if (img == null) { i.x = nx; i.y = ny; }
        i.w = Math.max(0, num(imgW, 0));
        i.h = Math.max(0, num(imgH, 0));
        i.front = front;
        // Clamped to 1..100: "0" gives 1, "" gives 100 and "999" gives 100.
        i.alpha = Math.max(1, Math.min(100, num(alpha, 100)));
        // At 64 images a new one is silently not added, though the tree is still touched and the
        // popup closes.
        if (img == null && tree.images.size() < 64) tree.images.add(i);
        tree.touch();
        host.markDirty();
        close();
    }

    @Override
    void layout() {
        int px = cx() + 4;
        int pw = cw() - 12;
        int yy = cy() + 6;
        // Every scrolled widget's field_22764 is cleared first, before the rows are laid out.
        for (class_339 wd : scrolled) wd.field_22764 = false;
        pf(fFile, px, yy, pw - 76); pb(bBrowse, px + pw - 70, yy, 70); yy += 24;
        // Three equal columns with 6-pixel gaps; with pw = 288, fw = 92.
        int fw = (pw - 12) / 3;
        pf(fW, px, yy, fw); pf(fH, px + fw + 6, yy, fw); pf(fAlpha, px + 2 * (fw + 6), yy, fw); yy += 24;
        pb(bFront, px, yy, 90); yy += 28;
        pf(fPath, px, yy, pw - 96); pb(bUpload, px + pw - 90, yy, 90); yy += 24;
        contentHeight = yy + 20;
        // The footer buttons sit 28 pixels above the bottom edge, inside the 30-pixel footer.
        int by = y + h - 28;
        bOk.method_48229(x + 8, by);
        bCancel.method_48229(x + 8 + 96, by);
        if (bDel != null) bDel.method_48229(x + w - 78, by);
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        if (!status.isEmpty()) {
            g.method_51433(font, status, cx() + 4, cy() + ch() - 12, statusColor, false);
        }
    }
}
