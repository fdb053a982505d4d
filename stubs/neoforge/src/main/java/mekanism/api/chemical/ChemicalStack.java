package mekanism.api.chemical;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Mekanism's ChemicalStack: an amount of a chemical named by its registry id. */
public record ChemicalStack(ResourceLocation id, long amount) {
    public static final ChemicalStack EMPTY = new ChemicalStack(null, 0);

    public boolean isEmpty() { return id == null || amount <= 0; }

    public long getAmount() { return amount; }

    public ResourceLocation getTypeRegistryName() { return id; }

    public ChemicalStack copyWithAmount(long amount) { return new ChemicalStack(id, amount); }
}
