package com.ixrorex.cyanotype.mixin;

import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mutable x/y on a slot so its position can be moved. This is the standard Mixin accessor approach — the
 * setters only exist at runtime.
 */
@Mixin(class_1735.class)
public interface SlotAccessor
{
    @Mutable
    @Accessor("x")
    void cyanotype$setX(int x);

    @Mutable
    @Accessor("y")
    void cyanotype$setY(int y);
}
