package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

/** Stand-in for Minecraft's block/AbstractBlock: the settings and the overridable behaviour of a block. */
public abstract class class_4970 {
    /** settings */ protected final class_4970.class_2251 settings;

    protected class_4970(class_4970.class_2251 settings) { this.settings = settings; }

    /** The settings the block was made with. */
    public class_4970.class_2251 settings() { return settings; }

    /** getCodec */ protected abstract MapCodec<? extends class_4970> method_53969();
    /** createCodec: builds the block from default settings; writes nothing. */
    protected static <B extends class_4970> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_4970.class_2251.method_9637()));
    }
    /** asItem */ public abstract class_1792 method_8389();
    /** getCameraCollisionShape */ protected class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) { return method_9549(state, world, pos, ctx); }
    /** getCullingShape */ protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) { return class_259.method_1077(); }
    /** onUseWithItem */ protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) { return class_9062.field_47731; }
    /** onUse */ protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { return class_1269.field_5811; }
    /** createScreenHandlerFactory */ protected class_3908 method_17454(class_2680 state, class_1937 world, class_2338 pos) { return null; }
    /** onStateReplaced: the block at pos is being replaced by newState. */
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) { }
    /** isSideInvisible */ protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 dir) { return false; }
    /** getOutlineShape */ protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) { return class_259.method_1077(); }
    /** getCollisionShape */ protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) { return method_9530(state, world, pos, ctx); }
    /** getAmbientOcclusionLightLevel */ protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) { return 0.2F; }
    /** isTransparent */ protected boolean method_9579(class_2680 state, class_1922 world, class_2338 pos) { return false; }
    /** getRenderType */ protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    /** Stand-in for Minecraft's block/AbstractBlock$Settings: kept as set; only read by the host. */
    public static class class_2251 {
        public float hardness, resistance;
        public boolean dropsNothing, opaque = true;
        boolean air;
        public class_3620 mapColor;
        public class_2498 sounds;
        public class_3619 pistonBehavior;
        public class_4970.class_4972<class_1299<?>> allowsSpawning;
        public class_4970.class_4973 suffocates, blockVision;

        /** create */ public static class_4970.class_2251 method_9637() { return new class_4970.class_2251(); }
        /** nonOpaque */ public class_4970.class_2251 method_22488() { opaque = false; return this; }
        /** allowsSpawning */ public class_4970.class_2251 method_26235(class_4970.class_4972<class_1299<?>> p) { allowsSpawning = p; return this; }
        /** suffocates */ public class_4970.class_2251 method_26243(class_4970.class_4973 p) { suffocates = p; return this; }
        /** blockVision */ public class_4970.class_2251 method_26245(class_4970.class_4973 p) { blockVision = p; return this; }
        /** mapColor */ public class_4970.class_2251 method_31710(class_3620 c) { mapColor = c; return this; }
        /** dropsNothing */ public class_4970.class_2251 method_42327() { dropsNothing = true; return this; }
        /** pistonBehavior */ public class_4970.class_2251 method_50012(class_3619 b) { pistonBehavior = b; return this; }
        /** sounds */ public class_4970.class_2251 method_9626(class_2498 g) { sounds = g; return this; }
        /** strength: hardness -1 is unbreakable. */ public class_4970.class_2251 method_9629(float h, float r) { hardness = h; resistance = r; return this; }
    }

    /** Stand-in for Minecraft's block/AbstractBlock$AbstractBlockState; the public host entry points call the block's behaviour. */
    public static abstract class class_4971 {
        private final class_2248 block;

        protected class_4971(class_2248 block) { this.block = block; }

        private class_2680 self() { return (class_2680) this; }

        /** isIn */ public boolean method_26164(class_6862<class_2248> tag) {
            class_6880.class_6883<class_2248> e = block.method_40142();
            return e != null && e.method_40220(tag);
        }
        /** createScreenHandlerFactory */ public class_3908 method_26196(class_1937 world, class_2338 pos) { return block.method_17454(self(), world, pos); }
        /** getBlock */ public class_2248 method_26204() { return block; }
        /** isAir */ public boolean method_26215() { return block.settings.air; }
        /** isOf */ public boolean method_27852(class_2248 b) { return block == b; }

        /** Host: the block's onUseWithItem. */
        public class_9062 useWithItem(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
            return block.method_55765(stack, self(), world, hit.method_17777(), player, hand, hit);
        }
        /** Host: the block's onUse. */
        public class_1269 use(class_1937 world, class_1657 player, class_3965 hit) { return block.method_55766(self(), world, hit.method_17777(), player, hit); }
        /** Host: the block's collision shape for ctx. */
        public class_265 getCollisionShape(class_1922 world, class_2338 pos, class_3726 ctx) { return block.method_9549(self(), world, pos, ctx); }
        /** Host: the block's outline shape for ctx. */
        public class_265 getOutlineShape(class_1922 world, class_2338 pos, class_3726 ctx) { return block.method_9530(self(), world, pos, ctx); }
        /** Host: the block's onStateReplaced (not moved by a piston). */
        public void replaced(class_1937 world, class_2338 pos, class_2680 newState) { block.method_9536(self(), world, pos, newState, false); }
    }

    /** Stand-in for Minecraft's block/AbstractBlock$TypedContextPredicate. */
    @FunctionalInterface
    public static interface class_4972<A> {
        boolean test(class_2680 state, class_1922 world, class_2338 pos, A type);
    }

    /** Stand-in for Minecraft's block/AbstractBlock$ContextPredicate. */
    @FunctionalInterface
    public static interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }
}
