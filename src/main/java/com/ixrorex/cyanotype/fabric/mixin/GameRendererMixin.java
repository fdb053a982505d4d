/*
 * Reloads the mod's shaders whenever the game renderer reloads its own.
 */
package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.fabric.FabricShaders;

import net.minecraft.class_5912;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Inject(method = "reloadShaders", at = @At("TAIL"))
    private void cyanotype$shaders(class_5912 provider, CallbackInfo ci) {
        // Runs at the tail and passes on the same resource provider, so the built-in shaders are
        // already loaded.
        FabricShaders.reload(provider);
    }
}
