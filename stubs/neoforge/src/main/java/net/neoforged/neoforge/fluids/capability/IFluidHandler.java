package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

/** Stand-in for NeoForge's IFluidHandler: tanks that can be filled and drained. */
public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    int fill(FluidStack resource, FluidAction action);

    FluidStack drain(FluidStack resource, FluidAction action);

    FluidStack drain(int maxDrain, FluidAction action);

    /** Whether a fill or drain only reports what it would do. */
    enum FluidAction {
        EXECUTE, SIMULATE;

        /**
         * Unlike NeoForge's FluidAction, there is no execute() test.
         */
        public boolean simulate() {
            return this == SIMULATE;
        }
    }
}
