package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Minecraft's client/texture/NativeImage: width, height and ARGB pixels, read from PNG. */
public class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes an image (PNG) */ public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage b = javax.imageio.ImageIO.read(in);
        if (b == null) throw new IOException("Not an image");
        class_1011 img = new class_1011(b.getWidth(), b.getHeight());
        b.getRGB(0, 0, img.width, img.height, img.pixels, 0, img.width);
        return img;
    }

    /** getWidth */ public int method_4307() { return width; }
    /** getHeight */ public int method_4323() { return height; }
}
