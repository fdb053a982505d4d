package net.minecraft;

/** Stand-in for Minecraft's fluid/Fluid: a still fluid with its bucket item; no flowing. */
public class class_3611 {
    private final class_2960 bucket;
    private final class_3610 state = new class_3610(this);

    /** The bucket is looked up when asked, so fluids and items may register in either order. */
    public class_3611(class_2960 bucket) { this.bucket = bucket; }

    /** getBucketItem: AIR for the empty fluid. */ public class_1792 method_15774() { return class_7923.field_41178.method_10223(bucket); }
    /** getDefaultState */ public class_3610 method_15785() { return state; }
    /** isStill: every fluid but the empty one is a source here. */ public boolean method_15793(class_3610 s) { return s.fluid() != class_3612.field_15906; }
    /** getRegistryEntry */ public class_6880.class_6883<class_3611> method_40178() { return class_7923.field_41173.entryOf(this); }
    /** Forge's and NeoForge's fluid type (patched onto fluids by the loaders). */
    public FluidType getFluidType() { return new FluidType(this); }

    /** Stand-in for the loaders' FluidType: here only its description, the fluid's block name. */
    public record FluidType(class_3611 fluid) {
        public class_2561 getDescription() {
            class_2960 id = class_7923.field_41173.method_10221(fluid);
            return class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832());
        }
    }
}
