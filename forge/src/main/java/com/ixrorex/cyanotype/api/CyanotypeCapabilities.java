package com.ixrorex.cyanotype.api;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/**
 * Forge's variant: the capability for the mod's source handlers, registered in ForgeCaps.onRegister.
 */
public final class CyanotypeCapabilities {
	/**
	 * A holder for the constant only; it is never instantiated.
	 */
	private CyanotypeCapabilities() {
	}

	/**
	 * The anonymous token subclass carries the ISourceHandler type argument that CapabilityManager
	 * needs to find the capability.
	 */
	public static final Capability<ISourceHandler> SOURCE_HANDLER = CapabilityManager.get(new CapabilityToken<>() { });
}
