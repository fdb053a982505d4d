package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's nbt/NbtHelper. */
public class class_2512 {
    /** matches: standard is contained in subject (compound keys recursively; with partial, each list element of standard matches some element of subject). */
    public static boolean method_10687(class_2520 a0, class_2520 a1, boolean a2) {
        if (a0 == a1 || a0 == null) return true;
        if (a1 == null || a0.getClass() != a1.getClass()) return false;
        if (a0 instanceof class_2487 s) {
            class_2487 o = (class_2487) a1;
            for (String k : s.method_10541()) if (!method_10687(s.method_10580(k), o.method_10580(k), a2)) return false;
            return true;
        }
        if (a0 instanceof class_2499 s && a2) {
            class_2499 o = (class_2499) a1;
            if (s.isEmpty()) return o.isEmpty();
            for (class_2520 e : s) if (o.stream().noneMatch(x -> method_10687(e, x, true))) return false;
            return true;
        }
        return a0.equals(a1);
    }

    /** fromUuid: four ints, most significant first. */
    public static class_2495 method_25929(UUID a0) {
        long m = a0.getMostSignificantBits(), l = a0.getLeastSignificantBits();
        return new class_2495(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** toUuid: reads back fromUuid's int array; fails on anything else. */
    public static UUID method_25930(class_2520 a0) {
        if (!(a0 instanceof class_2495 a) || a.size() != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a0);
        int[] v = (int[]) a.arr;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** toNbtProviderString: pretty SNBT, one entry a line, 4-space indent. */
    public static String method_32271(class_2487 a0) {
        StringBuilder sb = new StringBuilder();
        a0.snbt(sb, "");
        return sb.append('\n').toString();
    }
}
