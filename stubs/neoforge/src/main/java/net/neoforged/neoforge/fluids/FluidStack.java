package net.neoforged.neoforge.fluids;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

/** Stand-in for NeoForge's FluidStack: a fluid, an amount in millibuckets and the fluid's component changes. */
public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack((Fluid) null, 0);
    private final Fluid fluid;
    /**
     * Final in this stub, so a stack cannot grow, shrink or have its amount set, unlike NeoForge's
     * mutable FluidStack.
     */
    private final int amount;
    private final DataComponentPatch patch;

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch patch) {
        this.fluid = fluid.comp_349();
        this.amount = amount;
        this.patch = patch;
    }

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
        this.patch = DataComponentPatch.field_49588;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    public DataComponentPatch getComponentsPatch() {
        return patch;
    }

    public boolean isEmpty() {
        return fluid == null || fluid == net.minecraft.class_3612.field_15906 || amount <= 0;
    }
}
