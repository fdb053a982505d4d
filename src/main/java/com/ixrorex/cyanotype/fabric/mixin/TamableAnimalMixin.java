/*
 * Reports the taming of a tamable animal to the task system by calling ExtraTaskEvents.onTame with
 * the player and the animal at the start of tame.
 */
package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;

import net.minecraft.class_1321;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1321.class)
public abstract class TamableAnimalMixin {
    @Inject(method = "tame", at = @At("HEAD"))
    private void cyanotype$tame(class_1657 player, CallbackInfo ci) {
        // The cast goes through Object because the hook class is not declared as the target type.
        ExtraTaskEvents.onTame(player, (class_1321) (Object) this);
    }
}
