package me.shedaniel.rei.api.common.entry;

/** Stand-in for REI's EntryStack: one entry (item stack, fluid, ...). */
public interface EntryStack<T> {
    /** The wrapped value, e.g. a class_1799. */
    T getValue();
}
