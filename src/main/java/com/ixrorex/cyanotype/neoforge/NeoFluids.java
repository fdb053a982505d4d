package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.util.FluidFace;
import com.ixrorex.cyanotype.util.ResFluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * NeoForge fluid conversions and the exposure adapter between {@link ResFluid}/{@link FluidFace}
 * and the NeoForge fluid capability types.
 */
final class NeoFluids {
    private NeoFluids() { }

    /** NeoForge {@link FluidStack} from a {@link ResFluid}, including its component patch. */
    static FluidStack toNeo(ResFluid fluid) {
        // Empty stacks map to the shared EMPTY constant instead of building a stack. The component
        // patch carries over so data-bearing fluids survive the conversion.
        return fluid.isEmpty() ? FluidStack.EMPTY
                : new FluidStack(fluid.getFluid().builtInRegistryHolder(), fluid.getAmount(), fluid.getPatch());
    }

    /** {@link ResFluid} from a NeoForge {@link FluidStack}. */
    static ResFluid fromNeo(FluidStack stack) {
        // This is the reverse of toNeo. Empty stacks collapse to ResFluid.EMPTY, and amount and
        // component patch are copied across.
        return stack.isEmpty() ? ResFluid.EMPTY
                : new ResFluid(stack.getFluid(), stack.getAmount(), stack.getComponentsPatch());
    }

    /** Live adapter exposing a {@link FluidFace} as one {@link IFluidHandler} — insert-only. */
    static IFluidHandler expose(FluidFace face) {
        // The adapter reads the face on every call instead of taking a snapshot, so tank contents
        // are always current. Each query converts through toNeo and fromNeo.
        return new IFluidHandler() {
            public int getTanks() { return face.tanks(); }
            public FluidStack getFluidInTank(int tank) { return toNeo(face.fluidInTank(tank)); }
            public int getTankCapacity(int tank) { return face.tankCapacity(tank); }
            public boolean isFluidValid(int tank, FluidStack stack) {
                return face.isFluidValid(tank, fromNeo(stack));
            }
            public int fill(FluidStack resource, FluidAction action) {
                // FluidAction is reduced to a simulate flag. A simulated fill reports the amount
                // without changing the tank.
                return face.fill(fromNeo(resource), action.simulate());
            }
            // Both drain forms always return EMPTY, so bucket interaction can only pour fluid in
            // and never take it out.
            public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
            public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
        };
    }
}
