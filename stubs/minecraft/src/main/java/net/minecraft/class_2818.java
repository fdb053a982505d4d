package net.minecraft;

import java.util.Map;

/** Stand-in for Minecraft's world/chunk/WorldChunk: the block entities of one 16x16 column. */
public class class_2818 {
    private final Map<class_2338, class_2586> blockEntities;

    class_2818(Map<class_2338, class_2586> blockEntities) { this.blockEntities = blockEntities; }

    /** getBlockEntities */ public Map<class_2338, class_2586> method_12214() { return blockEntities; }
}
