package net.fabricmc.fabric.api.transfer.v1.context;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.class_1799;

/** Stand-in for Fabric API's ContainerItemContext: where the item an item storage belongs to is held. */
public interface ContainerItemContext {
    ItemVariant getItemVariant();

    long getAmount();

    /** A context whose stack never changes: what the storage does to its container is not kept. */
    static ContainerItemContext withConstant(class_1799 stack) {
        ItemVariant variant = ItemVariant.of(stack);
        long amount = stack.method_7947();
        return new ContainerItemContext() {
            @Override
            public ItemVariant getItemVariant() {
                return variant;
            }

            @Override
            public long getAmount() {
                return amount;
            }
        };
    }
}
