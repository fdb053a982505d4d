package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.client.Keys;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Passes each key event on to the mod's world keys once the game has handled it. */
@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {
    /**
     * This runs at TAIL, after the game has acted on the key, and it never cancels the event.
     */
    @Inject(method = "keyPress", at = @At("TAIL"))
    private void cyanotype$key(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // The window and modifiers are not passed on.
        Keys.onKey(key, scancode, action);
    }
}
