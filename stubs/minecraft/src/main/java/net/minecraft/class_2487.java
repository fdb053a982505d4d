package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Minecraft's nbt/NbtCompound: named tags, kept in insertion order. */
public class class_2487 implements class_2520 {
    /**
     * A LinkedHashMap, so the key set, write and snbt follow insertion order; Minecraft's
     * NbtCompound keeps its entries in a HashMap, whose order follows the key hashes.
     */
    private final Map<String, class_2520> map = new LinkedHashMap<>();

    private Number num(String key) { return map.get(key) instanceof NbtTags.Num n ? n.value : 0; }

    private Object array(String key, int type) {
        return map.get(key) instanceof NbtTags.Arr a && a.type == type ? a.arr : null;
    }

    /** getLong */ public long method_10537(String key) { return num(key).longValue(); }
    /** putIntArray */ public void method_10539(String key, int[] value) { method_10566(key, new class_2495(value)); }
    /** getKeys */ public Set<String> method_10541() { return map.keySet(); }
    /** putLong */ public void method_10544(String key, long value) { method_10566(key, new NbtTags.Num(4, value)); }
    /** contains */ public boolean method_10545(String key) { return map.containsKey(key); }
    /** getByteArray */ public byte[] method_10547(String key) { Object a = array(key, 7); return a == null ? new byte[0] : (byte[]) a; }
    /** putFloat */ public void method_10548(String key, float value) { method_10566(key, new NbtTags.Num(5, value)); }
    /** putDouble */ public void method_10549(String key, double value) { method_10566(key, new NbtTags.Num(6, value)); }
    /** getInt */ public int method_10550(String key) { return num(key).intValue(); }
    /** remove */ public void method_10551(String key) { map.remove(key); }
    /** copy (deep) */ public class_2487 method_10553() {
        class_2487 c = new class_2487();
        map.forEach((k, v) -> c.map.put(k, v.method_10707()));
        return c;
    }
    /** getList: the list under the key if it holds the type (or is empty), else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        return map.get(key) instanceof class_2499 l && (l.isEmpty() || l.heldType() == type) ? l : new class_2499();
    }
    /** putBoolean */ public void method_10556(String key, boolean value) { method_10566(key, new NbtTags.Num(1, value ? 1 : 0)); }
    /** getString */ public String method_10558(String key) { return map.get(key) instanceof class_2519 s ? s.value : ""; }
    /** getIntArray */ public int[] method_10561(String key) { Object a = array(key, 11); return a == null ? new int[0] : (int[]) a; }
    /** getCompound: the compound under the key, else a new empty one. */
    public class_2487 method_10562(String key) { return map.get(key) instanceof class_2487 c ? c : new class_2487(); }
    /** put: returns the previous tag. */
    public class_2520 method_10566(String key, class_2520 value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return map.put(key, value);
    }
    /** putInt */ public void method_10569(String key, int value) { method_10566(key, new NbtTags.Num(3, value)); }
    /** putByteArray */ public void method_10570(String key, byte[] value) { method_10566(key, new NbtTags.Arr((byte) 7, value)); }
    /** getDouble */ public double method_10574(String key) { return num(key).doubleValue(); }
    /** getBoolean */ public boolean method_10577(String key) { return num(key).byteValue() != 0; }
    /** get */ public class_2520 method_10580(String key) { return map.get(key); }
    /** putString */ public void method_10582(String key, String value) { method_10566(key, class_2519.method_23256(value)); }
    /** getFloat */ public float method_10583(String key) { return num(key).floatValue(); }
    /** getUuid */ public UUID method_25926(String key) { return class_2512.method_25930(map.get(key)); }
    /** putUuid */ public void method_25927(String key, UUID value) { method_10566(key, class_2512.method_25929(value)); }
    /** containsUuid */ public boolean method_25928(String key) { Object a = array(key, 11); return a != null && ((int[]) a).length == 4; }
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
