package com.ixrorex.cyanotype.event;

import net.minecraft.class_3222;

/**
 * Payload for a research function firing: the function id, the player, the tree/node
 * context and whether this is the first time in the world.
 */
public class ResearchFunctionEvent {
    private final String functionId;
    private final class_3222 player;
    private final String treeId;
    private final String nodeId;
    private final boolean firstInWorld;

    /**
     * Carries only string ids rather than tree and node objects, so a listener must look them up
     * itself if it needs more.
     */
    public ResearchFunctionEvent(String functionId, class_3222 player, String treeId, String nodeId, boolean firstInWorld) {
        this.functionId = functionId;
        this.player = player;
        this.treeId = treeId;
        this.nodeId = nodeId;
        this.firstInWorld = firstInWorld;
    }

    public String getFunctionId() { return functionId; }
    public class_3222 getPlayer() { return player; }
    public String getTreeId() { return treeId; }
    public String getNodeId() { return nodeId; }
    public boolean isFirstInWorld() { return firstInWorld; }
}
