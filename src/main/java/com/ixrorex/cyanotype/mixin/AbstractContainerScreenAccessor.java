package com.ixrorex.cyanotype.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a container screen's position, width and hovered slot without widening their visibility. */
@Mixin(class_465.class)
public interface AbstractContainerScreenAccessor
{
    /**
     * The names are Mojang's field names; on Fabric the refmap (cyanotype.refmap.json) maps them to
     * the runtime names. A name that reaches no field fails at load time.
     */
    @Accessor("leftPos")
    int cyanotype$leftPos();

    @Accessor("topPos")
    int cyanotype$topPos();

    @Accessor("imageWidth")
    int cyanotype$imageWidth();

    /**
     * The hovered slot may be null when the cursor is over no slot.
     */
    @Accessor("hoveredSlot")
    class_1735 cyanotype$hoveredSlot();
}
