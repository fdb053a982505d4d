package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;

import net.minecraft.class_3222;

/**
 * Describes a node becoming active (unlocked) or inactive (locked again) for a player.
 * {@link #isActive()} distinguishes unlock ({@code true}) from re-lock ({@code false}).
 */
public class NodeActiveChangedEvent {

    /**
     * All fields are final, so an event stays fixed once it is built.
     */
    private final class_3222 player;
    private final ResearchTree tree;
    private final ResearchNode node;
    private final boolean active;

    /**
     * Arguments are stored as given, without any checks; callers supply the tree that holds the
     * node.
     */
    public NodeActiveChangedEvent(class_3222 player, ResearchTree tree, ResearchNode node, boolean active) {
        this.player = player;
        this.tree = tree;
        this.node = node;
        this.active = active;
    }

    /** {@code true} = the node was just unlocked; {@code false} = it was just locked again. */
    public boolean isActive() {
        return active;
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

    /** The node's tree id (= {@code tree.id}). */
    public String getTreeId() {
        return tree.id;
    }

    /** The node's id. */
    public String getNodeId() {
        return node.id;
    }
}
