package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.RestrictionEvents;

import net.minecraft.class_1542;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Leaves a dropped stack on the ground when the player touching it may not pick it up. */
@Mixin(class_1542.class)
public abstract class ItemEntityMixin {
    /**
     * This runs at HEAD, so cancelling stops the whole touch before any of the stack reaches the
     * player.
     */
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void cyanotype$pickup(class_1657 player, CallbackInfo ci) {
        if (RestrictionEvents.pickupBlocked(player, ((class_1542) (Object) this).method_6983())) ci.cancel();
    }
}
