/*
 * Only empties a held bucket whose fluid matches into the handler, all or nothing; NeoForge's
 * FluidUtil also fills empty containers from the handler and plays sounds.
 */
package net.neoforged.neoforge.fluids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Stand-in for NeoForge's FluidUtil: a player empties the held bucket into a fluid handler. */
public final class FluidUtil {
    private static final int BUCKET = 1000;

    private FluidUtil() {
    }

    /** True when a whole bucket went in; outside creative the bucket is then emptied. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.method_5998(hand);
        Fluid fluid = null;
        for (Fluid f : BuiltInRegistries.field_41173)
            if (f.method_15774() != null && f.method_15774() == held.method_7909() && f.method_15793(f.method_15785())) fluid = f;
        if (fluid == null) return false;
        FluidStack bucket = new FluidStack(fluid, BUCKET);
        if (handler.fill(bucket, IFluidHandler.FluidAction.SIMULATE) != BUCKET) return false;
        handler.fill(bucket, IFluidHandler.FluidAction.EXECUTE);
        if (!player.method_7337()) {
            held.method_7934(1);
            player.method_31548().method_7398(new ItemStack(BuiltInRegistries.ITEM.method_10223(ResourceLocation.method_60655("minecraft", "bucket"))));
        }
        return true;
    }
}
