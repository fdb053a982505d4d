package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's util/math/BlockPos: a block position, packed into a long as 26 bits x, 26 bits z, 12 bits y. */
public class class_2338 extends class_2382 {
    /** PACKET_CODEC: the packed long. */
    public static final class_9139<ByteBuf, class_2338> field_48404 = new class_9139<>() {
        @Override public class_2338 decode(ByteBuf buf) { return method_10092(buf.readLong()); }
        @Override public void encode(ByteBuf buf, class_2338 pos) { buf.writeLong(pos.method_10063()); }
    };

    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** asLong */ public long method_10063() {
        return ((long) method_10263() & 0x3FFFFFFL) << 38 | ((long) method_10260() & 0x3FFFFFFL) << 12 | ((long) method_10264() & 0xFFFL);
    }
    /** fromLong */ public static class_2338 method_10092(long l) {
        return new class_2338((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }
    /** iterate: every position of the box spanned by a and b, x fastest, then y, then z. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        // Builds a new position for each, unlike Minecraft, which reuses one mutable position
        // while iterating.
        List<class_2338> out = new ArrayList<>();
        for (int z = Math.min(a.method_10260(), b.method_10260()); z <= Math.max(a.method_10260(), b.method_10260()); z++)
            for (int y = Math.min(a.method_10264(), b.method_10264()); y <= Math.max(a.method_10264(), b.method_10264()); y++)
                for (int x = Math.min(a.method_10263(), b.method_10263()); x <= Math.max(a.method_10263(), b.method_10263()); x++)
                    out.add(new class_2338(x, y, z));
        return out;
    }
}
