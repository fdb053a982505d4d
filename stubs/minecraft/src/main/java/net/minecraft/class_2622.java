package net.minecraft;

/** Stand-in for Minecraft's network/packet/s2c/play/BlockEntityUpdateS2CPacket: a block entity's position, type and sync data. */
public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2591<?> type;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2591<?> type, class_2487 nbt) {
        this.pos = pos;
        this.type = type;
        this.nbt = nbt;
    }

    /** create: the block entity's toInitialChunkDataNbt, with its world's registries. */
    public static class_2622 method_38585(class_2586 be) {
        class_7225.class_7874 reg = be.method_10997() == null ? class_5455.field_40585 : be.method_10997().method_30349();
        return new class_2622(be.method_11016(), be.method_11017(), be.method_16887(reg));
    }
    /** getPos */ public class_2338 pos() { return pos; }
    /** getBlockEntityType */ public class_2591<?> type() { return type; }
    /** getNbt */ public class_2487 nbt() { return nbt; }
}
