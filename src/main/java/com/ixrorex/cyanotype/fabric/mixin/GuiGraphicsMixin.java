/*
 * Adds LockDecorator's badge to each item-decoration call of the GUI drawing context.
 */
package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.client.LockDecorator;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Paints the lock badge after an item's own decorations (count, bar, cooldown). */
@Mixin(class_332.class)
public abstract class GuiGraphicsMixin {
    /**
     * TAIL rather than HEAD, so the badge is drawn over whatever the method drew; nothing is
     * cancelled.
     */
    @Inject(method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
            at = @At("TAIL"))
    private void cyanotype$lock(class_327 font, class_1799 stack, int x, int y, String text, CallbackInfo ci) {
        // The mixin instance is the drawing context itself, passed on with the slot's top-left
        // coordinates.
        LockDecorator.render((class_332) (Object) this, stack, x, y);
    }
}
