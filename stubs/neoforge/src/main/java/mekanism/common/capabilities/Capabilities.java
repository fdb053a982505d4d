/*
 * Gives only the chemical block capability, unlike Mekanism's Capabilities, which holds many more.
 */
package mekanism.common.capabilities;

import mekanism.api.chemical.IChemicalHandler;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

/** Stand-in for Mekanism's Capabilities: the chemical capability, for blocks. */
public final class Capabilities {
    public static final Multi CHEMICAL = new Multi();

    private Capabilities() {
    }

    public static final class Multi {
        public BlockCapability<IChemicalHandler, Direction> block() {
            return BlockCapability.createSided(ResourceLocation.method_60655("mekanism", "chemical_handler"), IChemicalHandler.class);
        }
    }
}
