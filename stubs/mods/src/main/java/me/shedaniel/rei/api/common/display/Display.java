package me.shedaniel.rei.api.common.display;

import java.util.List;

import me.shedaniel.rei.api.common.entry.EntryIngredient;

/** Stand-in for REI's Display: one recipe as REI shows it. */
public interface Display {
    /** The output slots. */
    List<EntryIngredient> getOutputEntries();
}
