/*
 * Lets LootFilter veto single item drops: before an entity spawns a stack at its own position, the
 * filter is given the entity and the stack.
 */
package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.fabric.LootFilter;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Drops nothing of a death-loot stack that the loot gate refuses to the killer. */
@Mixin(class_1297.class)
public abstract class EntityMixin {
    /**
     * A cancellable HEAD hook, so a refused stack stops the method before any item entity exists.
     */
    @Inject(method = "spawnAtLocation(Lnet/minecraft/world/item/ItemStack;F)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"), cancellable = true)
    private void cyanotype$loot(class_1799 stack, float yOffset, CallbackInfoReturnable<class_1542> cir) {
        // Callers get null back.
        if (LootFilter.blocks((class_1297) (Object) this, stack)) cir.setReturnValue(null);
    }
}
