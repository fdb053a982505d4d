package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's RegisterItemDecorationsEvent: mods add decorators drawn over items' icons. */
public class RegisterItemDecorationsEvent extends Event {
    /** The decorators of each item, for the host's drawing. */
    public final Map<Item, List<IItemDecorator>> decorators = new HashMap<>();

    public void register(ItemLike item, IItemDecorator decorator) {
        decorators.computeIfAbsent(item.method_8389(), i -> new ArrayList<>()).add(decorator);
    }
}
