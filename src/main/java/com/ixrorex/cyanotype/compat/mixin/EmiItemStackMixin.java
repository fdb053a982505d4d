/*
 * Queues a padlock overlay for each item stack that EMI finishes rendering, at the stack's own
 * draw position, by handing the stack and coordinates to EmiPadlocks. When bit 1 of the render
 * flags is set, nothing is queued.
 */
package com.ixrorex.cyanotype.compat.mixin;

import com.ixrorex.cyanotype.compat.EmiPadlocks;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Queues a padlock for EMI-rendered items. */
@Mixin(targets = "dev.emi.emi.api.stack.ItemEmiStack", remap = false)
public abstract class EmiItemStackMixin {

    /**
     * With require = 0 the injection is optional, so a missing render method does not abort
     * loading.
     */
    @Inject(method = "render", at = @At("TAIL"), require = 0)
    private void cyanotype$render(class_332 draw, int x, int y, float delta, int flags, CallbackInfo ci) {
        if ((flags & 1) != 0) return;
        // The cast through Object is needed because the mixin class is not an EmiStack at compile
        // time; at runtime this is the ItemEmiStack being rendered.
        EmiPadlocks.queue(draw, ((EmiStack) (Object) this).getItemStack(), x, y);
    }
}
