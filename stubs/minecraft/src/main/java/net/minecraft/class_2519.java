package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's nbt/NbtString. */
public class class_2519 implements class_2520 {
    final String value;

    private class_2519(String value) { this.value = java.util.Objects.requireNonNull(value); }

    /** of */ public static class_2519 method_23256(String value) { return new class_2519(value); }

    /** Quotes with " (or ' when only " occurs inside), escaping the quote and backslashes. */
    static String quote(String s) {
        // Uses ' only when " occurs and ' does not; Minecraft's NbtString takes the quote opposite
        // the first quote character it meets, so a"b'c gets ' there but " here.
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder(s.length() + 2).append(q);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == q || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append(q).toString();
    }

    /** A compound key: bare when it only has letters, digits and _-.+, else quoted. */
    static String key(String k) {
        return !k.isEmpty() && k.chars().allMatch(c -> com.mojang.brigadier.StringReader.isAllowedInUnquotedString((char) c)) ? k : quote(k);
    }

    @Override public byte method_10711() { return 8; }
    @Override public class_2519 method_10707() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public void snbt(StringBuilder sb, String indent) { sb.append(quote(value)); }
    @Override public boolean equals(Object o) { return o instanceof class_2519 s && value.equals(s.value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }
}
