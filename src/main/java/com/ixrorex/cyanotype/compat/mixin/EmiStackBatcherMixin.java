/*
 * Brackets EMI's batched stack rendering for EmiPadlocks: begin runs at the start of each batch,
 * before stacks queue padlocks, and flush runs once the batch has drawn. Queued padlocks are
 * therefore released after the batched items.
 */
package com.ixrorex.cyanotype.compat.mixin;

import com.ixrorex.cyanotype.compat.EmiPadlocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Brackets EMI's batched stack rendering so queued padlocks are flushed with it. */
@Mixin(targets = "dev.emi.emi.screen.StackBatcher", remap = false)
public abstract class EmiStackBatcherMixin {

    /**
     * Optional injection (require = 0), so an EMI build without this method simply skips the hook.
     */
    @Inject(method = "begin", at = @At("HEAD"), require = 0)
    private void cyanotype$begin(int x, int y, int z, CallbackInfo ci) {
        EmiPadlocks.begin();
    }

    /**
     * Flushing at TAIL means the padlocks are drawn after the batch's items.
     */
    @Inject(method = "draw", at = @At("TAIL"), require = 0)
    private void cyanotype$draw(CallbackInfo ci) {
        EmiPadlocks.flush();
    }
}
