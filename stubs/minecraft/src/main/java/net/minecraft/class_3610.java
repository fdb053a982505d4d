package net.minecraft;

/** Stand-in for Minecraft's fluid/FluidState: the state of one fluid (no level). */
public class class_3610 {
    private final class_3611 fluid;

    public class_3610(class_3611 fluid) { this.fluid = fluid; }

    /** The fluid of this state. */
    public class_3611 fluid() { return fluid; }
}
