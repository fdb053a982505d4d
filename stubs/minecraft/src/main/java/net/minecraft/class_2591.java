package net.minecraft;

import com.mojang.datafixers.types.Type;
import java.util.Set;

/** Stand-in for Minecraft's block/entity/BlockEntityType: makes block entities for its blocks. */
public class class_2591<T extends class_2586> {
    /** FURNACE */ public static final class_2591<class_3866> FURNACE = register("furnace", class_3866::new, class_2246.FURNACE);
    /** BLAST_FURNACE */ public static final class_2591<class_3720> BLAST_FURNACE = register("blast_furnace", class_3720::new, class_2246.BLAST_FURNACE);
    /** SMOKER */ public static final class_2591<class_3723> SMOKER = register("smoker", class_3723::new, class_2246.SMOKER);

    private final class_2591.class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    private class_2591(class_2591.class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }

    private static <T extends class_2586> class_2591<T> register(String id, class_2591.class_5559<? extends T> factory, class_2248... blocks) {
        class_2591<T> type = class_2592.<T>method_20528(factory, blocks).method_11034(null);
        class_2378.method_10230(class_7923.field_41181, class_2960.method_60655("minecraft", id), type);
        return type;
    }

    /** instantiate: a new block entity, or null when the state's block is not one of this type's. */
    public T instantiate(class_2338 pos, class_2680 state) { return supports(state) ? factory.create(pos, state) : null; }
    /** supports: whether the state's block is one of this type's. */
    public boolean supports(class_2680 state) { return blocks.contains(state.method_26204()); }

    /** Stand-in for Minecraft's block/entity/BlockEntityType$Builder. */
    public static class class_2592<T extends class_2586> {
        private final class_2591.class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_2591.class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        /** create */ public static <T extends class_2586> class_2591.class_2592<T> method_20528(class_2591.class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>(factory, Set.of(blocks));
        }
        /** build: the data-fixer type is ignored. */ public class_2591<T> method_11034(Type<?> type) { return new class_2591<>(factory, blocks); }
    }

    /** Stand-in for Minecraft's block/entity/BlockEntityType$BlockEntityFactory. */
    @FunctionalInterface
    public static interface class_5559<T extends class_2586> {
        /** create */ T create(class_2338 pos, class_2680 state);
    }
}
