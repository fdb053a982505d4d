package com.ixrorex.cyanotype.fabric.mixin;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;

import java.util.List;

import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Reports the loot a hook retrieves to the task system; the drops
 * themselves are left unchanged.
 */
@Mixin(class_1536.class)
public abstract class FishingHookMixin {
    /**
     * Captures the first list stored in retrieve, which is the rolled loot, and returns it
     * untouched.
     */
    @ModifyVariable(method = "retrieve", at = @At("STORE"), ordinal = 0)
    private List<class_1799> cyanotype$fished(List<class_1799> drops) {
        // A hook without an owning player reports nothing.
        class_1657 owner = ((class_1536) (Object) this).method_6947();
        if (owner != null) ExtraTaskEvents.onFished(owner, drops);
        return drops;
    }
}
