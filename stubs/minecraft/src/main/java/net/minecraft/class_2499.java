package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's nbt/NbtList: a list whose elements all have one tag type. */
public class class_2499 extends class_2483 {
    private final List<class_2520> items = new ArrayList<>();
    /** Element type id, 0 while the list has never held anything. */
    private byte type;

    /** getHeldType */
    byte heldType() { return type; }

    /**
     * An end tag is accepted as an element here; Minecraft's list refuses one.
     */
    private void accept(class_2520 e) {
        if (type == 0 || items.isEmpty()) type = e.method_10711();
        else if (e.method_10711() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + type);
    }

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }

    @Override public class_2520 set(int i, class_2520 e) {
        if (items.size() == 1 && i == 0) type = 0;
        accept(e);
        return items.set(i, e);
    }

    @Override public void add(int i, class_2520 e) {
        accept(e);
        items.add(i, e);
    }

    @Override public class_2520 remove(int i) {
        class_2520 old = items.remove(i);
        if (items.isEmpty()) type = 0;
        return old;
    }

    /** get */
    public class_2520 method_10534(int index) { return get(index); }

    /** getCompound: the compound at the index, or an empty one. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    /** getString: the string at the index, another tag's SNBT, or "" when out of range. */
    public String method_10608(int index) {
        if (index < 0 || index >= size()) return "";
        return get(index) instanceof class_2519 s ? s.value : get(index).toString();
    }

    @Override public byte method_10711() { return 9; }

    @Override public class_2499 method_10707() {
        class_2499 l = new class_2499();
        l.type = type;
        for (class_2520 e : items) l.items.add(e.method_10707());
        return l;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? 0 : type);
        out.writeInt(items.size());
        for (class_2520 e : items) e.write(out);
    }

    @Override public void snbt(StringBuilder sb, String indent) {
        listSnbt(sb, indent, "", indent != null && !isEmpty() && (type == 9 || type == 10));
    }
}
