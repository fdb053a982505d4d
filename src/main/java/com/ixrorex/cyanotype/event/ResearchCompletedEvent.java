/*
 * Immutable carrier for one player finishing one research node, with a flag for whether it is the
 * first completion in the world.
 */
package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;

import net.minecraft.class_3222;

/** Payload for a player completing a research node. */
public class ResearchCompletedEvent {
    private final boolean firstInWorld;
    private final class_3222 player;
    private final ResearchTree tree;
    private final ResearchNode node;

    public ResearchCompletedEvent(class_3222 player, ResearchTree tree, ResearchNode node, boolean firstInWorld) {
        this.firstInWorld = firstInWorld;
        this.player = player;
        this.tree = tree;
        this.node = node;
    }

    public boolean isFirstInWorld() {
        return firstInWorld;
    }

    public class_3222 getPlayer() { return player; }
    public ResearchTree getTree() { return tree; }
    public ResearchNode getNode() { return node; }
    /**
     * Ids are read from the held tree and node, so they follow those objects rather than being
     * copied at construction.
     */
    public String getTreeId() { return tree.id; }
    public String getNodeId() { return node.id; }
}
