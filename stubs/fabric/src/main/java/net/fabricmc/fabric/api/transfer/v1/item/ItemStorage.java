package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.class_2350;
import net.minecraft.class_2960;

/** Stand-in for Fabric API's ItemStorage: lookups for item storages of blocks (by side) and of items. */
@SuppressWarnings("unchecked")
public final class ItemStorage {
    private ItemStorage() {}

    /**
     * Fabric API also registers fallback providers on this lookup for vanilla inventories, but
     * this stub registers none.
     */
    public static final BlockApiLookup<Storage<ItemVariant>, class_2350> SIDED = BlockApiLookup.get(
            class_2960.method_60655("fabric", "sided_item_storage"),
            (Class<Storage<ItemVariant>>) (Class<?>) Storage.class, class_2350.class);
    public static final ItemApiLookup<Storage<ItemVariant>, ContainerItemContext> ITEM = ItemApiLookup.get(
            class_2960.method_60655("fabric", "item_storage"),
            (Class<Storage<ItemVariant>>) (Class<?>) Storage.class, ContainerItemContext.class);
}
