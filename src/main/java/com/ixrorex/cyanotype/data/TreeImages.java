/*
 * Stores and serves PNG reference images as files in a config images directory, addressed by a
 * cleaned bare name. save and read both pass the name through TreeImage.cleanName and refuse empty
 * or game names. Both also run the bytes through check, so only data with the PNG signature and
 * header dimensions within the caps is written or returned. names lists the directory, keeping
 * only .png files whose base name is already in cleaned form, sorted and capped at 500. Failures
 * come back as false, null or a shorter list, never as exceptions.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Reference images: PNG files stored in config/cyanotype/images/{name}.png,
 * referenced by bare name.
 */
public final class TreeImages {

    private TreeImages() {
    }

    public static final int MAX_BYTES = 12 * 1024 * 1024;
    public static final int MAX_SIDE = 16384;

    private static Path dir() {
        return Platform.configDir().resolve("cyanotype").resolve("images");
    }

    /** null = valid PNG within dimension caps, otherwise a short reason. */
    public static String check(byte[] data) {
        // 33 bytes is the 8-byte signature plus a full IHDR chunk (4 length, 4 type, 13 data, 4
        // CRC), so the header reads at indices 16 to 23 below stay in range.
        if (data == null || data.length < 33 || data.length > MAX_BYTES) {
            return "size";
        }
        byte[] sig = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        for (int i = 0; i < 8; i++) {
            if (data[i] != sig[i]) {
                return "not a PNG";
            }
        }
        // Width and height are big-endian 32-bit ints at offsets 16 and 20. For example, bytes 00
        // 00 01 00 give 256. A value with the top bit set comes out negative and fails the w <= 0
        // test.
        int w = (data[16] & 255) << 24 | (data[17] & 255) << 16 | (data[18] & 255) << 8 | data[19] & 255;
        int h = (data[20] & 255) << 24 | (data[21] & 255) << 16 | (data[22] & 255) << 8 | data[23] & 255;
        // Only the header is inspected; the image data itself is not decoded.
        if (w <= 0 || h <= 0 || w > MAX_SIDE || h > MAX_SIDE) {
            return "dimensions";
        }
        return null;
    }

    public static boolean save(String name, byte[] data) {
        String n = TreeImage.cleanName(name);
        if (n.isEmpty() || TreeImage.isGame(n) || check(data) != null) {
            return false;
        }
        try {
            Files.createDirectories(dir());
            Files.write(dir().resolve(n + ".png"), data);
            return true;
        } catch (IOException e) {
            LogUtils.getLogger()
                    .warn("Cyanotype Research: could not save image {}: {}", n, e.toString());
            return false;
        }
    }

    public static byte[] read(String name) {
        String n = TreeImage.cleanName(name);
        if (n.isEmpty() || TreeImage.isGame(n)) {
            return null;
        }
        try {
            Path p = dir().resolve(n + ".png");
            // The file size is checked before readAllBytes so an oversized file is never loaded
            // into memory. check then re-validates files that were placed in the directory by
            // hand.
            if (!Files.isRegularFile(p) || Files.size(p) > MAX_BYTES) {
                return null;
            }
            byte[] d = Files.readAllBytes(p);
            return check(d) == null ? d : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static List<String> names() {
        List<String> out = new ArrayList<>();
        try (Stream<Path> st = (Files.isDirectory(dir()) ? Files.list(dir()) : Stream.<Path>empty())) {
            // A name is kept only if cleanName leaves it unchanged, so every listed name can be
            // passed back to read. The limit is applied after sorting, so the first 500 names
            // alphabetically are returned. A listing error returns whatever was collected.
            st.map(p -> p.getFileName().toString())
                    .filter(s -> s.endsWith(".png"))
                    .map(s -> s.substring(0, s.length() - 4))
                    .filter(s -> TreeImage.cleanName(s).equals(s))
                    .sorted()
                    .limit(500)
                    .forEach(out::add);
        } catch (IOException ignored) {
        }
        return out;
    }
}
