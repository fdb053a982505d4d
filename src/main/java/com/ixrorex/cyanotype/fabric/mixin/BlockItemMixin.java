/*
 * Runs two injections around place: a check at its start that can end the placement early, and a
 * hook on its return that reports success. Both skip client levels and placements without a
 * player.
 */
package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.RestrictionEvents;
import com.ixrorex.cyanotype.event.ServerEvents;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side block placement hooks: a restricted block cancels the
 * placement with a failed result, and every successful placement is passed
 * on with the block state now at the clicked position.
 */
@Mixin(class_1747.class)
public abstract class BlockItemMixin {
    /**
     * Gives the start-of-place check the block state the item would place, before anything is
     * placed.
     */
    @Shadow
    protected abstract class_2680 method_7707(class_1750 context);

    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void cyanotype$restrict(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        if (context.method_8045().field_9236 || context.method_8036() == null) return;
        // A null state means nothing would be placed, so no restriction check is made.
        class_2680 placed = this.method_7707(context);
        if (placed != null && RestrictionEvents.onPlace(context.method_8036(), placed)) {
            cir.setReturnValue(class_1269.field_5814);
        }
    }

    @Inject(method = "place", at = @At("RETURN"))
    private void cyanotype$placed(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        // Cancelled or failed placements stop here, so only successful ones are reported.
        if (context.method_8045().field_9236 || context.method_8036() == null
                || !cir.getReturnValue().method_23665()) return;
        // The state is read back from the level at the clicked position, after placement, rather
        // than reusing the state computed beforehand.
        ServerEvents.onFurnacePlaced(context.method_8036(), context.method_8045(),
                context.method_8037(), context.method_8045().method_8320(context.method_8037()));
    }
}
