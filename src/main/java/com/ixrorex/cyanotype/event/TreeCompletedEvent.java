/*
 * Carries a player and a research tree in final fields; getTreeId reads the tree's id on each
 * call, so it throws if the tree is null.
 */
package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.ResearchTree;

import net.minecraft.class_3222;

public class TreeCompletedEvent {
    private final class_3222 player;
    private final ResearchTree tree;

    public TreeCompletedEvent(class_3222 player, ResearchTree tree) {
        this.player = player;
        this.tree = tree;
    }

    public class_3222 getPlayer()   { return player; }
    public ResearchTree getTree()   { return tree;   }

    public String getTreeId()       { return tree.id; }
}
