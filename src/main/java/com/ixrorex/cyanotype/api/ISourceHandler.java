/*
 * Found through CyanotypeCapabilities.SOURCE_HANDLER; every method keys on a string id.
 */
package com.ixrorex.cyanotype.api;

public interface ISourceHandler {
	int receive(String id, int amount, boolean simulate);

	int stored(String id);

	int capacity(String id);
}
