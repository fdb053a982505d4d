package net.minecraft;

/** Stand-in for Minecraft's nbt/NbtElement. */
public interface class_2520 {
    /** getType: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte method_10711();

    /** copy (deep) */
    class_2520 method_10707();

    /** Writes the binary NBT payload (no type byte, no name). */
    void write(java.io.DataOutput out) throws java.io.IOException;

    /** Appends SNBT text: compact when indent is null, else pretty-printed at that indent. */
    void snbt(StringBuilder sb, String indent);

    /** getSizeInBytes: the length of the binary payload. */
    default int method_47988() {
        // Counts the written payload bytes, unlike Minecraft's memory estimate.
        java.io.DataOutputStream out = new java.io.DataOutputStream(java.io.OutputStream.nullOutputStream());
        try { write(out); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return out.size();
    }
}
