package com.ixrorex.cyanotype.api;

import com.ixrorex.cyanotype.Cyanotype;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * NeoForge's variant: the sided block capability for the mod's source handlers, registered under the mod's
 * "source_handler" id (NeoCaps.onCaps).
 */
public final class CyanotypeCapabilities {
	private CyanotypeCapabilities() {
	}

	/**
	 * Sided, yet the station also answers a null side, as the tests look it up both ways.
	 */
	public static final BlockCapability<ISourceHandler, Direction> SOURCE_HANDLER =
		BlockCapability.createSided(Cyanotype.id("source_handler"), ISourceHandler.class);
}
