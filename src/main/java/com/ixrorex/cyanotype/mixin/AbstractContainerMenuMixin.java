package com.ixrorex.cyanotype.mixin;

import com.ixrorex.cyanotype.data.RecipeLocks;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side guard for locked recipe results: {@link RecipeLocks#blockLockedResultClick} decides whether a
 * click on a slot must be refused, and if so the click is cancelled.
 *
 * <p>Injected at {@code HEAD} so a refused click is cancelled before any of {@code doClick} runs.
 */
@Mixin(value = class_1703.class)
public abstract class AbstractContainerMenuMixin
{
    /**
     * require = 0 lets the mod load even if doClick is not found; in that case the guard simply
     * never runs.
     */
    @Inject(
            method = "doClick",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void cyanotype$blockLockedResult(
            final int slotId,
            final int button,
            final class_1713 clickType,
            final class_1657 player,
            final CallbackInfo ci)
    {
        // Negative slot ids are refused here, before any slot lookup, and only a server player is
        // checked, so client-side clicks pass through untouched.
        if (slotId < 0 || !(player instanceof final class_3222 sp))
        {
            return;
        }
        // The cast through Object is needed because the mixin class is not itself a class_1703 at
        // compile time.
        if (RecipeLocks.blockLockedResultClick(sp, (class_1703)(Object) this, slotId))
        {
            ci.cancel();
        }
    }
}
