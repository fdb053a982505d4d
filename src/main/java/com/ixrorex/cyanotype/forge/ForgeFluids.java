/*
 * Converts between the mod's ResFluid and Forge's FluidStack, and wraps a FluidFace as a Forge
 * IFluidHandler whose queries and fills delegate to the face while both drain methods yield
 * nothing.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.util.FluidFace;
import com.ixrorex.cyanotype.util.ResFluid;

import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** ResFluid ↔ Forge FluidStack/IFluidHandler adapter for fluid interaction. */
final class ForgeFluids {

    private ForgeFluids() {
    }

    /**
     * An empty ResFluid maps to the shared FluidStack.EMPTY rather than a zero-amount stack;
     * otherwise fluid and amount carry over, e.g. water with 1000 becomes FluidStack(water, 1000).
     */
    static FluidStack toForge(ResFluid f) {
        return f.isEmpty() ? FluidStack.EMPTY : new FluidStack(f.getFluid(), f.getAmount());
    }

    static ResFluid fromForge(FluidStack s) {
        return s.isEmpty() ? ResFluid.EMPTY : new ResFluid(s.getFluid(), s.getAmount());
    }

    static IFluidHandler expose(FluidFace face) {
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return face.tanks();
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return toForge(face.fluidInTank(tank));
            }

            @Override
            public int getTankCapacity(int tank) {
                return face.tankCapacity(tank);
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return face.isFluidValid(tank, fromForge(stack));
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                // Forge's FluidAction is turned into the face's boolean flag, so a SIMULATE call
                // passes true and an EXECUTE call passes false; the face's returned amount goes
                // straight back to Forge.
                return face.fill(fromForge(resource), action.simulate());
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return FluidStack.EMPTY; // fill-only: nothing can be drained
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };
    }
}
