/*
 * Mutable event for one research attempt by a player on a node of a tree; listeners cancel it and
 * may swap the message key given as reason.
 */
package com.ixrorex.cyanotype.api;

import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;

import net.minecraft.class_3222;

public class ResearchAttemptEvent {
	private final class_3222 player;
	private final ResearchTree tree;
	private final ResearchNode node;
	/**
	 * Default key, kept when canceling through setCanceled or through deny with a blank reason.
	 */
	private String reason = "message.cyanotype.blocked";
	private boolean canceled;

	public ResearchAttemptEvent(class_3222 player, ResearchTree tree, ResearchNode node) {
		this.player = player;
		this.tree = tree;
		this.node = node;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Uncanceling leaves a reason set by deny in place.
	 */
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public class_3222 getPlayer() {
		return player;
	}

	public ResearchTree getTree() {
		return tree;
	}

	public ResearchNode getNode() {
		return node;
	}

	public String getReason() {
		return reason;
	}

	/** Cancels the attempt; a null or blank reason keeps the default key. */
	public void deny(String reason) {
		if (reason != null && !reason.isBlank())
			this.reason = reason;
		setCanceled(true);
	}
}
