package mekanism.api.chemical;

import mekanism.api.Action;

/** Stand-in for Mekanism's IChemicalHandler: a block's chemical tanks; gives back what it did not take. */
public interface IChemicalHandler {
    ChemicalStack insertChemical(ChemicalStack stack, Action action);
}
