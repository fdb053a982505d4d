package com.ixrorex.cyanotype.mixin;

import java.util.List;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Access to a screen's child, renderable and narratable lists. These are the screen's own fields under their
 * plain names.
 */
@Mixin(class_437.class)
public interface ScreenAccessor
{
    /**
     * These hand back the screen's live lists, so adding or removing from them changes what the
     * screen holds.
     */
    @Accessor("children")
    List<class_364> cyanotype$children();

    @Accessor("renderables")
    List<class_4068> cyanotype$renderables();

    @Accessor("narratables")
    List<class_6379> cyanotype$narratables();
}
