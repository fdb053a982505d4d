package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for NeoForge's ItemFishedEvent: a player's hook brought up these items. */
public class ItemFishedEvent extends PlayerEvent {
    /**
     * Not cancellable here, unlike NeoForge's ItemFishedEvent.
     */
    private final List<ItemStack> drops;

    public ItemFishedEvent(Player player, List<ItemStack> drops) {
        super(player);
        this.drops = drops;
    }

    public List<ItemStack> getDrops() { return drops; }
}
