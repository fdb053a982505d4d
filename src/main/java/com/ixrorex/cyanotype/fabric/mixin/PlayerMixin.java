package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.RestrictionEvents;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuses to throw out a restricted stack: no item entity is made, and the handler gives the stack
 * back. Every drop of a player passes here, death drops too, which the handler lets through.
 */
@Mixin(class_1657.class)
public abstract class PlayerMixin {
    /**
     * Only a true from onToss turns into a null result here, before any item entity is made.
     * Callers of drop then see null.
     */
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"), cancellable = true)
    private void cyanotype$toss(class_1799 stack, boolean throwRandomly, boolean retainOwnership,
                                CallbackInfoReturnable<class_1542> cir) {
        if (RestrictionEvents.onToss((class_1657) (Object) this, stack)) cir.setReturnValue(null);
    }
}
