package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's nbt/NbtHelper. */
public class class_2512 {
    /** matches: standard is contained in subject (compound keys recursively; with partial, each list element of standard matches some element of subject). */
    public static boolean method_10687(class_2520 standard, class_2520 subject, boolean partial) {
        if (standard == subject || standard == null) return true;
        if (subject == null || standard.getClass() != subject.getClass()) return false;
        if (standard instanceof class_2487 s) {
            class_2487 o = (class_2487) subject;
            for (String k : s.method_10541()) if (!method_10687(s.method_10580(k), o.method_10580(k), partial)) return false;
            return true;
        }
        if (standard instanceof class_2499 s && partial) {
            class_2499 o = (class_2499) subject;
            if (s.isEmpty()) return o.isEmpty();
            for (class_2520 e : s) if (o.stream().noneMatch(x -> method_10687(e, x, true))) return false;
            return true;
        }
        return standard.equals(subject);
    }

    /** fromUuid: four ints, most significant first. */
    public static class_2495 method_25929(UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        return new class_2495(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** toUuid: reads back fromUuid's int array; fails on anything else. */
    public static UUID method_25930(class_2520 tag) {
        if (!(tag instanceof class_2495 a) || a.size() != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        int[] v = (int[]) a.arr;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** toNbtProviderString: pretty SNBT, one entry a line, 4-space indent. */
    public static String method_32271(class_2487 compound) {
        StringBuilder sb = new StringBuilder();
        compound.snbt(sb, "");
        return sb.append('\n').toString();
    }
}
