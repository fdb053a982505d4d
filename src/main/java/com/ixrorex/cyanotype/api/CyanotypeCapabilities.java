/*
 * Fabric block lookup under Cyanotype's source_handler id; blocks register ISourceHandler
 * providers and callers query them with a class_2350 context.
 */
package com.ixrorex.cyanotype.api;

import com.ixrorex.cyanotype.Cyanotype;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.class_2350;

public final class CyanotypeCapabilities {
	private CyanotypeCapabilities() {
	}

	public static final BlockApiLookup<ISourceHandler, class_2350> SOURCE_HANDLER =
		BlockApiLookup.get(Cyanotype.id("source_handler"), ISourceHandler.class, class_2350.class);
}
