package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/** Stand-in for Fabric API's FluidStorageUtil: a player empties the held bucket into a storage. */
public final class FluidStorageUtil {
    private static final long BUCKET = 81000;

    private FluidStorageUtil() {}

    /** True when a whole bucket went in; outside creative the bucket is then emptied. */
    public static boolean interactWithFluidStorage(Storage<FluidVariant> storage, class_1657 player, class_1268 hand) {
        // This only empties a bucket into the storage; Fabric's also fills held containers.
        class_1799 held = player.method_5998(hand);
        class_3611 fluid = bucketFluid(held.method_7909());
        if (fluid == null) return false;
        try (Transaction tx = Transaction.openOuter()) {
            if (storage.insert(FluidVariant.of(fluid), BUCKET, tx) != BUCKET) return false;
            tx.commit();
        }
        if (!player.method_7337()) {
            held.method_7934(1);
            class_1792 empty = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "bucket"));
            player.method_31548().method_7398(new class_1799(empty));
        }
        return true;
    }

    /** The still fluid whose bucket is this item, or null. */
    private static class_3611 bucketFluid(class_1792 item) {
        for (class_3611 f : class_7923.field_41173) {
            if (f != class_3612.field_15906 && f.method_15774() == item && f.method_15793(f.method_15785())) return f;
        }
        return null;
    }
}
