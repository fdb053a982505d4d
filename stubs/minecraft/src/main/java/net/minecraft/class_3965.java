package net.minecraft;

/** Stand-in for Minecraft's util/hit/BlockHitResult: a ray that hit (or missed) a block face. */
public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean missed;

    /**
     * Minecraft keeps insideBlock for isInsideBlock; this drops it.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) { this(pos, side, blockPos, false, insideBlock); }

    private class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean missed, boolean insideBlock) {
        super(pos);
        this.side = side;
        this.blockPos = blockPos;
        this.missed = missed;
    }

    /** A ray that hit nothing. */
    public static class_3965 missed(class_243 pos, class_2350 side, class_2338 blockPos) { return new class_3965(pos, side, blockPos, true, false); }

    /** getBlockPos */ public class_2338 method_17777() { return blockPos; }
    /** The face that was hit. */ public class_2350 side() { return side; }
    @Override public class_239.class_240 method_17783() { return missed ? class_239.class_240.field_1333 : class_239.class_240.field_1332; }
}
