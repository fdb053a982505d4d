package me.shedaniel.rei.api.common.entry;

/** Stand-in for REI's EntryIngredient: the alternatives of one slot. */
public interface EntryIngredient extends Iterable<EntryStack<?>> {
}
