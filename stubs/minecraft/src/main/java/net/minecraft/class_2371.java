package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Minecraft's util/collection/DefaultedList: fixed size with a default when made by ofSize, growable when made by of. */
public class class_2371<E> extends java.util.AbstractList<E> {
    private final List<E> list;
    private final E fill;

    private class_2371(List<E> list, E fill) { this.list = list; this.fill = fill; }

    /** ofSize: size entries of the default; the size is fixed. */
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> ofSize(int size, E fill) {
        Object[] a = new Object[size];
        Arrays.fill(a, fill);
        return new class_2371<>(Arrays.asList((E[]) a), fill);
    }
    /** of: an empty list that grows. */ public static <E> class_2371<E> of() { return new class_2371<>(new ArrayList<>(), null); }

    @Override public E get(int i) { return list.get(i); }
    /**
     * Null elements are accepted here, unlike Minecraft's DefaultedList, which rejects a null
     * element.
     */
    @Override public E set(int i, E e) { return list.set(i, e); }
    @Override public void add(int i, E e) { list.add(i, e); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    /** Fixed lists reset every entry to the default. */
    @Override public void clear() { if (fill == null) list.clear(); else for (int i = 0; i < size(); i++) set(i, fill); }
}
