package net.minecraft;

/** Stand-in for Minecraft's nbt/AbstractNbtList: the list tag and the array tags. */
public abstract class class_2483 extends java.util.AbstractList<class_2520> implements class_2520 {
    /** set: replaces the element at the index, returning the old one. */
    public class_2520 method_10606(int index, class_2520 element) { return set(index, element); }

    /** SNBT of the elements in brackets after prefix ("" or "I;"), one a line when lines is set. */
    void listSnbt(StringBuilder sb, String indent, String prefix, boolean lines) {
        String in = indent == null ? null : indent + "    ";
        sb.append('[').append(prefix);
        if (in != null && !prefix.isEmpty() && !isEmpty()) sb.append(' ');
        for (int i = 0; i < size(); i++) {
            if (i > 0) sb.append(in != null && !lines ? ", " : ",");
            if (lines) sb.append('\n').append(in);
            get(i).snbt(sb, in);
        }
        if (lines) sb.append('\n').append(indent);
        sb.append(']');
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2483 l && l.method_10711() == method_10711() && super.equals(o);
    }

    @Override public int hashCode() { return super.hashCode() * 31 + method_10711(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        snbt(sb, null);
        return sb.toString();
    }
}
