package net.minecraft;

/** Stand-in for Minecraft's block/AbstractBlock. */
public abstract class class_4970 {
    /** getCameraCollisionShape */ public class_265 method_26159(class_2680 a0, class_1922 a1, class_2338 a2, class_3726 a3) { return null; }
    /** getCodec */ public com.mojang.serialization.MapCodec method_53969() { return null; }
    /** createCodec */ public com.mojang.serialization.MapCodec method_54094(java.util.function.Function a0) { return null; }
    /** onUseWithItem */ public class_9062 method_55765(class_1799 a0, class_2680 a1, class_1937 a2, class_2338 a3, class_1657 a4, class_1268 a5, class_3965 a6) { return null; }
    /** asItem */ public class_1792 method_8389() { return null; }
    /** isSideInvisible */ public boolean method_9522(class_2680 a0, class_2680 a1, class_2350 a2) { return false; }
    /** getOutlineShape */ public class_265 method_9530(class_2680 a0, class_1922 a1, class_2338 a2, class_3726 a3) { return null; }
    /** getCollisionShape */ public class_265 method_9549(class_2680 a0, class_1922 a1, class_2338 a2, class_3726 a3) { return null; }
    /** getAmbientOcclusionLightLevel */ public float method_9575(class_2680 a0, class_1922 a1, class_2338 a2) { return 0; }
    /** isTransparent */ public boolean method_9579(class_2680 a0, class_1922 a1, class_2338 a2) { return false; }
    /** getRenderType */ public class_2464 method_9604(class_2680 a0) { return null; }
    /** Stand-in for Minecraft's block/AbstractBlock$Settings. */
    public static class class_2251 {
        /** nonOpaque */ public class_4970.class_2251 method_22488() { return null; }
        /** allowsSpawning */ public class_4970.class_2251 method_26235(class_4970.class_4972 a0) { return null; }
        /** suffocates */ public class_4970.class_2251 method_26243(class_4970.class_4973 a0) { return null; }
        /** blockVision */ public class_4970.class_2251 method_26245(class_4970.class_4973 a0) { return null; }
        /** mapColor */ public class_4970.class_2251 method_31710(class_3620 a0) { return null; }
        /** dropsNothing */ public class_4970.class_2251 method_42327() { return null; }
        /** pistonBehavior */ public class_4970.class_2251 method_50012(class_3619 a0) { return null; }
        /** sounds */ public class_4970.class_2251 method_9626(class_2498 a0) { return null; }
        /** strength */ public class_4970.class_2251 method_9629(float a0, float a1) { return null; }
        /** create */ public static class_4970.class_2251 method_9637() { return null; }
    }
    /** Stand-in for Minecraft's block/AbstractBlock$AbstractBlockState. */
    public static abstract class class_4971 {
        /** isIn */ public boolean method_26164(class_6862 a0) { return false; }
        /** createScreenHandlerFactory */ public class_3908 method_26196(class_1937 a0, class_2338 a1) { return null; }
        /** getBlock */ public class_2248 method_26204() { return null; }
        /** isAir */ public boolean method_26215() { return false; }
        /** isOf */ public boolean method_27852(class_2248 a0) { return false; }
    }
    /** Stand-in for Minecraft's ?. */
    public static class class_4972 {
    }
    /** Stand-in for Minecraft's ?. */
    public static class class_4973 {
    }
}
