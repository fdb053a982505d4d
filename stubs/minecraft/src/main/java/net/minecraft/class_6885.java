package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Minecraft's registry/entry/RegistryEntryList: an ordered list of entries. */
public interface class_6885<T> extends Iterable<class_6880<T>> {
    /** get */ class_6880<T> method_40240(int index);
    /** size */ int method_40247();

    /** Stand-in for Minecraft's registry/entry/RegistryEntryList$Named: the entries of one tag. */
    final class class_6888<T> implements class_6885<T> {
        private final class_6862<T> tag;
        public final List<class_6880<T>> entries = new ArrayList<>();

        public class_6888(class_6862<T> tag) { this.tag = tag; }

        /** getTag */ public class_6862<T> getTag() { return tag; }
        public boolean contains(class_6880<T> entry) { return entries.contains(entry); }
        @Override public class_6880<T> method_40240(int index) { return entries.get(index); }
        @Override public int method_40247() { return entries.size(); }
        /**
         * Iterates a snapshot; a null entry throws NullPointerException.
         */
        @Override public Iterator<class_6880<T>> iterator() { return List.copyOf(entries).iterator(); }
    }
}
