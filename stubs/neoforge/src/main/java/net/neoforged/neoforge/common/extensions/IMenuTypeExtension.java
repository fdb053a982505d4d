package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

/** Stand-in for NeoForge's IMenuTypeExtension: menu types whose client menu is made from data the server wrote. */
public interface IMenuTypeExtension<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new WithData<>(factory);
    }

    /** The client's menu, from the data the server's openMenu wrote. */
    T create(int windowId, Inventory inv, RegistryFriendlyByteBuf data);

    /** A menu type made by {@link #create(IContainerFactory)}. */
    final class WithData<T extends AbstractContainerMenu> extends MenuType<T> implements IMenuTypeExtension<T> {
        private final IContainerFactory<T> factory;

        WithData(IContainerFactory<T> factory) {
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory inv, RegistryFriendlyByteBuf data) {
            return factory.create(windowId, inv, data);
        }

        /** Without the opening data there is no client menu to make. */
        @Override
        public T create(int windowId, Inventory inv) {
            // This throws here; NeoForge instead calls the factory with null data.
            throw new UnsupportedOperationException("This menu type needs the data its openMenu writes");
        }
    }
}
