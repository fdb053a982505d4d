package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.joml.Vector3f;

/** Stand-in for Minecraft's client/gui/DrawContext: draws nothing, but keeps every text (and item and sprite) drawn, at its screen position. */
public class class_332 {
    /** One text drawn: its string, where it went (after the matrix stack's transform) and its colour. */
    public record DrawnText(String text, int x, int y, int color) {}

    /** Every text drawn so far, in order; texts wholly outside the scissor are left out. */
    public final List<DrawnText> texts = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final class_4597.class_4598 vertexConsumers;

    public class_332(class_4597.class_4598 vertexConsumers) { this.vertexConsumers = vertexConsumers; }

    public class_332() { this(new class_4597.class_4598()); }

    private Vector3f at(int x, int y) { return matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f()); }

    private int keep(class_327 font, String s, int x, int y, int color) { return keep(s, x, y, font.method_1727(s), color); }

    private int keep(String s, int x, int y, int w, int color) {
        Vector3f p = at(x, y);
        int sx = Math.round(p.x), sy = Math.round(p.y);
        int[] c = scissors.peek();
        if (c == null || sx + w > c[0] && sx < c[2] && sy + 8 > c[1] && sy < c[3]) texts.add(new DrawnText(s, sx, sy, color));
        // Returns x plus the width and ignores the shadow, where Minecraft adds 1 for shadowed
        // text.
        return x + w;
    }

    /** drawText */ public int method_51433(class_327 font, String s, int x, int y, int color, boolean shadow) { return keep(font, s, x, y, color); }
    /** drawText */ public int method_51439(class_327 font, class_2561 t, int x, int y, int color, boolean shadow) { return keep(font, t.getString(), x, y, color); }
    /** drawText */ public int method_51430(class_327 font, class_5481 t, int x, int y, int color, boolean shadow) { return keep(font, t.chars(), x, y, color); }
    /** drawCenteredTextWithShadow */ public void method_27534(class_327 font, class_2561 t, int cx, int y, int color) { String s = t.getString(); keep(font, s, cx - font.method_1727(s) / 2, y, color); }
    /** drawCenteredTextWithShadow */ public void method_35719(class_327 font, class_5481 t, int cx, int y, int color) { String s = t.chars(); keep(font, s, cx - font.method_1727(s) / 2, y, color); }

    /** drawTextWrapped: one line per 9 px. */
    public void method_51440(class_327 font, class_5348 t, int x, int y, int width, int color) {
        for (class_5481 line : font.method_1728(t, width)) { keep(font, line.chars(), x, y, color); y += 9; }
    }

    /** drawTooltip: its lines beside the mouse, as the real one places them. */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        // Lines are 10 px apart with no extra gap after the first and no shift to stay on screen.
        // Minecraft's tooltip adds both.
        for (int i = 0; i < lines.size(); i++) keep(font, lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF);
    }

    /** getMatrices */ public class_4587 method_51448() { return matrices; }
    /** getVertexConsumers */ public class_4597.class_4598 method_51450() { return vertexConsumers; }
    /** draw: runs the drawing at once. */ public void method_51741(Runnable drawer) { drawer.run(); }
    /** draw */ public void method_51452() {  }
    /** drawTexture */ public void method_25293(class_2960 a0, int a1, int a2, int a3, int a4, float a5, float a6, int a7, int a8, int a9, int a10) {  }
    /** fill */ public void method_25294(int a0, int a1, int a2, int a3, int a4) {  }
    /** fillGradient */ public void method_25296(int a0, int a1, int a2, int a3, int a4, int a5) {  }
    /** enableScissor: narrows the area texts are kept in (inside any outer one); in screen pixels, the matrices aside. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] c = {x1, y1, x2, y2}, o = scissors.peek();
        if (o != null) c = new int[]{Math.max(c[0], o[0]), Math.max(c[1], o[1]), Math.min(c[2], o[2]), Math.min(c[3], o[3])};
        scissors.push(c);
    }
    /** disableScissor */ public void method_44380() { scissors.poll(); }
    /** drawBorder */ public void method_49601(int a0, int a1, int a2, int a3, int a4) {  }
    /** setShaderColor */ public void method_51422(float a0, float a1, float a2, float a3) {  }
    /** drawItem: kept as "[item id]" where the 16 px icon goes, so the start can show items too. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) keep("[" + class_7923.field_41178.method_10221(stack.method_7909()) + "]", x, y, 16, 0xFFFFFFFF);
    }
    /** drawGuiTexture: kept as "<sprite id>" where it goes, as items are. */
    public void method_52706(class_2960 sprite, int x, int y, int w, int h) { keep("<" + sprite + ">", x, y, w, 0xFFFFFFFF); }
}
