package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreeManager;

import net.minecraft.class_2487;

/**
 * Lets addons add research trees at runtime.
 */
public class ResearchRegistrationEvent {

    /** Register an addon-provided tree via a compound tag; trees with an invalid id are ignored. */
    public void register(class_2487 treeTag) {
        // The tree is built before the id check, so an invalid id still costs the parse; only
        // valid ids are stored, and only transiently.
        ResearchTree t = ResearchTree.fromTag(treeTag);
        if (TreeManager.validId(t.id)) {
            TreeManager.putTransient(t);
        }
    }
}
