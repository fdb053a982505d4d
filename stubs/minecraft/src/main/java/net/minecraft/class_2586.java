package net.minecraft;

/** Stand-in for Minecraft's block/entity/BlockEntity: type, position, cached state, world, and its data saved as NBT. */
public abstract class class_2586 {
    private final class_2591<?> type;
    private class_2680 cachedState;
    /** world */ public class_1937 field_11863;
    /** pos */ public final class_2338 field_11867;
    /** Set by markDirty; the host clears it once it has saved the block entity. */
    public boolean dirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    /** getType */ public class_2591<?> method_11017() { return type; }
    /** getWorld */ public class_1937 method_10997() { return field_11863; }
    /** getPos */ public class_2338 method_11016() { return field_11867; }
    /** Forge's capability look-up (patched onto block entities by Forge). */
    public <R> R getCapability(standin.CapabilityLookup<R> cap, class_2350 side) { return cap.find(this, side); }
    /** getCachedState */ public class_2680 method_11010() { return cachedState; }
    /** Host: the block state at pos changed. */ public void setCachedState(class_2680 state) { cachedState = state; }
    /** writeNbt */ protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) { }
    /** readNbt */ protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) { }
    /** Host: loads saved or synced data (readNbt). */ public void load(class_2487 nbt, class_7225.class_7874 registries) { method_11014(nbt, registries); }
    /** createNbt: writeNbt into a new compound. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }
    /** toInitialChunkDataNbt */ public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }
    /** toUpdatePacket */ public class_2596<class_2602> method_38235() { return null; }
    /** markDirty */ public void method_5431() { dirty = true; }
}
