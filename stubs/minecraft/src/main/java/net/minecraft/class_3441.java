package net.minecraft;

import java.util.Collection;

/** Stand-in for Minecraft's server/network/ServerRecipeBook: a server player's recipe book. */
public class class_3441 extends class_3439 {
    /** unlockRecipes: adds the recipes; returns how many were new. */
    public int unlockRecipes(Collection<class_8786<?>> entries) {
        int n = 0;
        // Nothing is sent to the client here, unlike Minecraft.
        for (class_8786<?> e : entries) if (recipes.add(e.comp_1932())) n++;
        return n;
    }
}
