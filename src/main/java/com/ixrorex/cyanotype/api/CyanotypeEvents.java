/*
 * Listener bus keyed by type: listen stores a consumer under a class, and post hands an event only
 * to the consumers of its exact runtime class, so listeners of a supertype are not called.
 */
package com.ixrorex.cyanotype.api;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class CyanotypeEvents {
	private CyanotypeEvents() {
	}

	private static final Map<Class<?>, List<Consumer<Object>>> LISTENERS = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public static <T> void listen(Class<T> type, Consumer<? super T> listener) {
		LISTENERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
	}

	public static void post(Object event) {
		List<Consumer<Object>> list = LISTENERS.get(event.getClass());
		if (list == null)
			return;
		// Iterates a snapshot; a RuntimeException from one listener is logged and the remaining
		// listeners still run.
		for (Consumer<Object> l : new ArrayList<>(list)) {
			try {
				l.accept(event);
			} catch (RuntimeException ex) {
				LogUtils.getLogger().error("Cyanotype Research: a listener of {} failed",
					event.getClass().getSimpleName(), ex);
			}
		}
	}
}
