package com.ixrorex.cyanotype.util;

/** Fluid tank face. */
public interface FluidFace {
    /** Number of tanks. */
    int tanks();

    /** Content of a tank. */
    ResFluid fluidInTank(int tank);

    /**
     * Capacity of one tank, in the same units as ResFluid amounts.
     */
    int tankCapacity(int tank);

    /**
     * Whether the given fluid may go into that tank.
     */
    boolean isFluidValid(int tank, ResFluid fluid);

    /** Inserts fluid; returns the amount used. */
    int fill(ResFluid resource, boolean simulate);
}
