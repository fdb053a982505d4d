package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Minecraft's util/collection/DefaultedList: a fixed-size list whose cleared entries take the default. */
public class class_2371<E> extends java.util.AbstractList<E> {
    private final List<E> list;

    private class_2371(List<E> list) { this.list = list; }

    /** A list of the given size, filled with the default. */
    public static <E> class_2371<E> ofSize(int size, E fill) { return new class_2371<>(new ArrayList<>(Collections.nCopies(size, fill))); }

    /** An empty list that grows (a menu's slots). */
    public static <E> class_2371<E> of() { return new class_2371<>(new ArrayList<>()); }

    @Override public void add(int i, E e) { list.add(i, e); }
    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, e); }
    @Override public int size() { return list.size(); }
}
