package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Stand-in for Minecraft's nbt/NbtIo: gzip-compressed binary NBT (big-endian, modified UTF-8). */
public class class_2507 {
    /** readCompressed: a gzipped root compound, within the tracker's limits. */
    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            tracker.add(2);
            in.readUTF();
            return (class_2487) read(in, 10, tracker, 0);
        }
    }

    /** writeCompressed: the compound as the gzipped, unnamed root. */
    public static void method_10634(class_2487 compound, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            out.writeByte(10);
            out.writeUTF("");
            compound.write(out);
        }
    }

    private static int length(DataInput in, class_2505 t, int unit) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative length " + n);
        t.add(4 + (long) n * unit);
        return n;
    }

    /**
     * Only the payload bytes count toward the cap here; Minecraft also adds its own per-tag
     * overhead, so its cap is reached sooner.
     */
    private static class_2520 read(DataInput in, int type, class_2505 t, int depth) throws IOException {
        t.depth(depth);
        switch (type) {
            case 1: t.add(1); return new NbtTags.Num(1, in.readByte());
            case 2: t.add(2); return new NbtTags.Num(2, in.readShort());
            case 3: t.add(4); return new NbtTags.Num(3, in.readInt());
            case 4: t.add(8); return new NbtTags.Num(4, in.readLong());
            case 5: t.add(4); return new NbtTags.Num(5, in.readFloat());
            case 6: t.add(8); return new NbtTags.Num(6, in.readDouble());
            case 7: {
                byte[] a = new byte[length(in, t, 1)];
                in.readFully(a);
                return NbtTags.Arr.of(7, a);
            }
            case 8: { String s = in.readUTF(); t.add(2 + s.length()); return class_2519.method_23256(s); }
            case 9: {
                t.add(1);
                int elem = in.readByte(), n = length(in, t, 0);
                if (elem == 0 && n > 0) throw new IOException("Missing type on ListTag");
                class_2499 l = new class_2499();
                for (int i = 0; i < n; i++) l.add(read(in, elem, t, depth + 1));
                return l;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (int k; (k = in.readByte()) != 0; ) {
                    t.add(3);
                    String key = in.readUTF();
                    t.add(key.length());
                    c.method_10566(key, read(in, k, t, depth + 1));
                }
                return c;
            }
            case 11: {
                int[] a = new int[length(in, t, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new class_2495(a);
            }
            case 12: {
                long[] a = new long[length(in, t, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return NbtTags.Arr.of(12, a);
            }
            default: throw new IOException("Invalid tag id " + type);
        }
    }
}
