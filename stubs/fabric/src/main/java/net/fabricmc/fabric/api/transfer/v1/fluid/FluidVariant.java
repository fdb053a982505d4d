package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_9326;

/** Stand-in for Fabric API's FluidVariant: a fluid with its components, without an amount. */
public final class FluidVariant implements TransferVariant<class_3611> {
    private final class_3611 fluid;
    private final class_9326 components;

    private FluidVariant(class_3611 fluid, class_9326 components) {
        this.fluid = fluid;
        this.components = components;
    }

    /**
     * Any fluid is accepted here, including a flowing one, which Fabric API rejects with an
     * IllegalArgumentException.
     */
    public static FluidVariant of(class_3611 fluid) {
        return new FluidVariant(fluid, class_9326.field_49588);
    }

    @Override
    public boolean isBlank() {
        return fluid == class_3612.field_15906;
    }

    public class_3611 getFluid() {
        return fluid;
    }

    public class_9326 getComponents() {
        return components;
    }
}
