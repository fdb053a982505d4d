package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;

import net.minecraft.class_1657;
import net.minecraft.class_1914;
import net.minecraft.class_3988;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports a completed trade with a merchant to the task system, as long as
 * the merchant still has a trading player.
 */
@Mixin(class_3988.class)
public abstract class AbstractVillagerMixin {
    @Inject(method = "notifyTrade", at = @At("TAIL"))
    private void cyanotype$trade(class_1914 offer, CallbackInfo ci) {
        class_3988 self = (class_3988) (Object) this;
        // The trading player may already be gone by the end of the trade, so a null player skips
        // the report.
        class_1657 player = self.method_8257();
        if (player != null) ExtraTaskEvents.onTrade(player, self, offer);
    }
}
