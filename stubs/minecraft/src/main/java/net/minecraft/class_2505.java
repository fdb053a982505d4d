package net.minecraft;

/** Stand-in for Minecraft's nbt/NbtSizeTracker: caps the bytes and nesting depth of an NBT read. */
public class class_2505 {
    private final long maxBytes;
    private long bytes;

    public class_2505(long maxBytes) { this.maxBytes = maxBytes; }

    /** of */ public static class_2505 method_53899(long maxBytes) { return new class_2505(maxBytes); }

    /** Counts bytes about to be read; fails past the cap. */
    void add(long n) {
        bytes += n;
        if (bytes > maxBytes) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + bytes + " bytes where max allowed: " + maxBytes);
    }

    /** Fails when nesting goes past 512 levels. */
    void depth(int d) {
        if (d > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
    }
}
