package net.minecraft;

/** Stand-in for Minecraft's fluid/Fluid. */
public class class_3611 {
    /** getBucketItem */ public class_1792 method_15774() { return null; }
    /** getDefaultState */ public class_3610 method_15785() { return null; }
    /** isStill */ public boolean method_15793(class_3610 a0) { return false; }
    /** Forge's and NeoForge's fluid type (patched onto fluids by the loaders). */
    public FluidType getFluidType() { return new FluidType(this); }
    /** getRegistryEntry: null while unregistered. */ public class_6880.class_6883<class_3611> method_40178() { return class_7923.field_41173.entryOf(this); }

    /** Stand-in for the loaders' FluidType: here only its description, the fluid's block name. */
    public record FluidType(class_3611 fluid) {
        public class_2561 getDescription() {
            class_2960 id = class_7923.field_41173.method_10221(fluid);
            return class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832());
        }
    }
}
