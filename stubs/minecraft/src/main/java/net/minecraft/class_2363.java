package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;

/** Stand-in for Minecraft's block/AbstractFurnaceBlock; concrete here, as furnace, blast furnace and smoker differ only in their block entity type. */
public class class_2363 extends class_2237 {
    private final Supplier<class_2591<? extends class_2609>> type;

    public class_2363(class_4970.class_2251 settings, Supplier<class_2591<? extends class_2609>> type) {
        super(settings);
        this.type = type;
    }

    @Override protected MapCodec<? extends class_2363> method_53969() { return MapCodec.unit(() -> this); }
    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return type.get().instantiate(pos, state); }
    /** getTicker: the cooking tick, on the server only. */
    @Override public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> given) {
        return world.field_9236 || given != type.get() ? null : (w, p, s, be) -> class_2609.method_31651(w, p, s, (class_2609) be);
    }
}
