package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Minecraft's nbt/NbtCompound: named tags, kept in insertion order. */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> map = new LinkedHashMap<>();

    private Number num(String key) { return map.get(key) instanceof NbtTags.Num n ? n.value : 0; }

    private Object array(String key, int type) {
        return map.get(key) instanceof NbtTags.Arr a && a.type == type ? a.arr : null;
    }

    /** getLong */ public long method_10537(String a0) { return num(a0).longValue(); }
    /** putIntArray */ public void method_10539(String a0, int[] a1) { method_10566(a0, new class_2495(a1)); }
    /** getKeys */ public Set<String> method_10541() { return map.keySet(); }
    /** putLong */ public void method_10544(String a0, long a1) { method_10566(a0, new NbtTags.Num(4, a1)); }
    /** contains */ public boolean method_10545(String a0) { return map.containsKey(a0); }
    /** getByteArray */ public byte[] method_10547(String a0) { Object a = array(a0, 7); return a == null ? new byte[0] : (byte[]) a; }
    /** putFloat */ public void method_10548(String a0, float a1) { method_10566(a0, new NbtTags.Num(5, a1)); }
    /** putDouble */ public void method_10549(String a0, double a1) { method_10566(a0, new NbtTags.Num(6, a1)); }
    /** getInt */ public int method_10550(String a0) { return num(a0).intValue(); }
    /** remove */ public void method_10551(String a0) { map.remove(a0); }
    /** copy (deep) */ public class_2487 method_10553() {
        class_2487 c = new class_2487();
        map.forEach((k, v) -> c.map.put(k, v.method_10707()));
        return c;
    }
    /** getList: the list under the key if it holds the type (or is empty), else a new empty list. */
    public class_2499 method_10554(String a0, int a1) {
        return map.get(a0) instanceof class_2499 l && (l.isEmpty() || l.heldType() == a1) ? l : new class_2499();
    }
    /** putBoolean */ public void method_10556(String a0, boolean a1) { method_10566(a0, new NbtTags.Num(1, a1 ? 1 : 0)); }
    /** getString */ public String method_10558(String a0) { return map.get(a0) instanceof class_2519 s ? s.value : ""; }
    /** getIntArray */ public int[] method_10561(String a0) { Object a = array(a0, 11); return a == null ? new int[0] : (int[]) a; }
    /** getCompound: the compound under the key, else a new empty one. */
    public class_2487 method_10562(String a0) { return map.get(a0) instanceof class_2487 c ? c : new class_2487(); }
    /** put: returns the previous tag. */
    public class_2520 method_10566(String a0, class_2520 a1) {
        if (a1 == null) throw new IllegalArgumentException("Invalid null NBT value with key " + a0);
        return map.put(a0, a1);
    }
    /** putInt */ public void method_10569(String a0, int a1) { method_10566(a0, new NbtTags.Num(3, a1)); }
    /** putByteArray */ public void method_10570(String a0, byte[] a1) { method_10566(a0, new NbtTags.Arr((byte) 7, a1)); }
    /** getDouble */ public double method_10574(String a0) { return num(a0).doubleValue(); }
    /** getBoolean */ public boolean method_10577(String a0) { return num(a0).byteValue() != 0; }
    /** get */ public class_2520 method_10580(String a0) { return map.get(a0); }
    /** putString */ public void method_10582(String a0, String a1) { method_10566(a0, class_2519.method_23256(a1)); }
    /** getFloat */ public float method_10583(String a0) { return num(a0).floatValue(); }
    /** getUuid */ public UUID method_25926(String a0) { return class_2512.method_25930(map.get(a0)); }
    /** putUuid */ public void method_25927(String a0, UUID a1) { method_10566(a0, class_2512.method_25929(a1)); }
    /** containsUuid */ public boolean method_25928(String a0) { Object a = array(a0, 11); return a != null && ((int[]) a).length == 4; }
    /** isEmpty */ public boolean method_33133() { return map.isEmpty(); }

    @Override public byte method_10711() { return 10; }
    @Override public class_2487 method_10707() { return method_10553(); }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : map.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override public void snbt(StringBuilder sb, String indent) {
        String in = indent == null ? null : indent + "    ";
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, class_2520> e : map.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            if (in != null) sb.append('\n').append(in);
            sb.append(class_2519.key(e.getKey())).append(in == null ? ":" : ": ");
            e.getValue().snbt(sb, in);
        }
        if (in != null && !map.isEmpty()) sb.append('\n').append(indent);
        sb.append('}');
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && map.equals(c.map); }
    @Override public int hashCode() { return map.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        snbt(sb, null);
        return sb.toString();
    }
}
