package com.ixrorex.cyanotype.mixin;

import com.ixrorex.cyanotype.data.FurnaceGate;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds a furnace whose owner may not make what it holds ({@link FurnaceGate#blocked}): its tick is
 * cancelled at {@code HEAD}, so it neither cooks nor burns fuel.
 */
@Mixin(value = class_2609.class)
public abstract class AbstractFurnaceBlockEntityMixin
{
    /**
     * The server tick runs on server levels only, so the level is a class_3218.
     */
    @Inject(
            method = "serverTick",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void cyanotype$gate(
            final class_1937 level,
            final class_2338 pos,
            final class_2680 state,
            final class_2609 furnace,
            final CallbackInfo ci)
    {
        // The level is cast, not checked; calling this with a level that is not a class_3218
        // throws ClassCastException.
        if (FurnaceGate.blocked((class_3218) level, pos, furnace))
        {
            // Cancelling at HEAD skips the whole tick, so cook progress and remaining burn time
            // stay as they are until the check passes.
            ci.cancel();
        }
    }
}
