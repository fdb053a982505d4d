/*
 * Reports the taming of a horse-like animal to the task system by hooking the start of
 * tameWithName and passing the tamer and the animal.
 */
package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;

import net.minecraft.class_1496;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1496.class)
public abstract class AbstractHorseMixin {
    @Inject(method = "tameWithName", at = @At("HEAD"))
    private void cyanotype$tame(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Fires before taming runs, whatever its result turns out to be.
        ExtraTaskEvents.onTame(player, (class_1496) (Object) this);
    }
}
