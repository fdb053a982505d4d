/*
 * Covers the game's separate numeric tag classes with one Num class keyed by its type byte, and
 * its byte and long array tags with one Arr class; only int arrays get their own subclass,
 * class_2495.
 */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

/** Stand-in for Minecraft's numeric tags (nbt/NbtByte … NbtDouble) and byte/long array tags. */
final class NbtTags {
    private NbtTags() {}

    /** The end tag (type 0): NbtOps' empty value. */
    static final class_2520 END = new class_2520() {
        @Override public byte method_10711() { return 0; }
        @Override public class_2520 method_10707() { return this; }
        @Override public void write(DataOutput out) { }
        @Override public void snbt(StringBuilder sb, String indent) { sb.append("END"); }
        @Override public String toString() { return "END"; }
    };

    /** A numeric tag: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double; immutable. */
    static final class Num implements class_2520 {
        final byte type;
        final Number value;

        Num(int type, Number v) {
            this.type = (byte) type;
            this.value = switch (type) {
                case 1 -> v.byteValue();
                case 2 -> v.shortValue();
                case 3 -> v.intValue();
                case 4 -> v.longValue();
                case 5 -> v.floatValue();
                case 6 -> v.doubleValue();
                default -> throw new IllegalArgumentException("Not a numeric tag type: " + type);
            };
        }

        @Override public byte method_10711() { return type; }
        @Override public Num method_10707() { return this; }

        @Override public void write(DataOutput out) throws IOException {
            switch (type) {
                case 1 -> out.writeByte(value.byteValue());
                case 2 -> out.writeShort(value.shortValue());
                case 3 -> out.writeInt(value.intValue());
                case 4 -> out.writeLong(value.longValue());
                case 5 -> out.writeFloat(value.floatValue());
                default -> out.writeDouble(value.doubleValue());
            }
        }

        @Override public void snbt(StringBuilder sb, String indent) {
            sb.append(value).append(switch (type) { case 1 -> "b"; case 2 -> "s"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; });
        }

        @Override public boolean equals(Object o) { return o instanceof Num n && n.type == type && n.value.equals(value); }
        @Override public int hashCode() { return value.hashCode() * 31 + type; }
        @Override public String toString() { StringBuilder sb = new StringBuilder(); snbt(sb, null); return sb.toString(); }
    }

    /** An array tag over a primitive array: 7 byte[], 11 int[] (class_2495), 12 long[]. */
    static class Arr extends class_2483 {
        final byte type;
        Object arr;

        Arr(byte type, Object arr) { this.type = type; this.arr = arr; }

        static Arr of(int type, Object arr) { return type == 11 ? new class_2495((int[]) arr) : new Arr((byte) type, arr); }

        /** Tag type of the elements: byte, int or long. */
        int elem() { return type == 7 ? 1 : type == 11 ? 3 : 4; }

        private Object resized(int len) { return Array.newInstance(arr.getClass().getComponentType(), len); }

        private Object value(class_2520 e) {
            if (!(e instanceof Num n)) throw new UnsupportedOperationException("Not a number tag: " + e);
            return new Num(elem(), n.value).value;
        }

        @Override public int size() { return Array.getLength(arr); }
        @Override public Num get(int i) { return new Num(elem(), (Number) Array.get(arr, i)); }

        @Override public Num set(int i, class_2520 e) {
            Num old = get(i);
            Array.set(arr, i, value(e));
            return old;
        }

        @Override public void add(int i, class_2520 e) {
            Object v = value(e), a = resized(size() + 1);
            System.arraycopy(arr, 0, a, 0, i);
            System.arraycopy(arr, i, a, i + 1, size() - i);
            Array.set(a, i, v);
            arr = a;
        }

        @Override public Num remove(int i) {
            Num old = get(i);
            Object a = resized(size() - 1);
            System.arraycopy(arr, 0, a, 0, i);
            System.arraycopy(arr, i + 1, a, i, size() - i - 1);
            arr = a;
            return old;
        }

        @Override public byte method_10711() { return type; }

        @Override public Arr method_10707() {
            Object a = resized(size());
            System.arraycopy(arr, 0, a, 0, size());
            return of(type, a);
        }

        @Override public void write(DataOutput out) throws IOException {
            out.writeInt(size());
            if (arr instanceof byte[] b) out.write(b);
            else for (int i = 0; i < size(); i++) get(i).write(out);
        }

        @Override public void snbt(StringBuilder sb, String indent) {
            listSnbt(sb, indent, type == 7 ? "B;" : type == 11 ? "I;" : "L;", false);
        }
    }
}
